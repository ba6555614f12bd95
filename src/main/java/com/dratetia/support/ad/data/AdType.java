package com.dratetia.support.ad.data;

/**
 * What an ad item is.
 */
public abstract class AdType {

    private AdType() {
    }

    /** A group of ads, not an ad itself. */
    public static final class NonAd extends AdType {
        public static final NonAd INSTANCE = new NonAd();

        private NonAd() {
        }
    }

    /** An ad of an ad SDK. */
    public static final class Sdk extends AdType {
        public static final Sdk INSTANCE = new Sdk();

        private Sdk() {
        }
    }
}
