package com.dratetia.support.ad.data;

/**
 * How an ad's image is laid out.
 */
public abstract class ImageDisplayType {

    private ImageDisplayType() {
    }

    public static final class Unspecified extends ImageDisplayType {
        public static final Unspecified INSTANCE = new Unspecified();

        private Unspecified() {
        }
    }
}
