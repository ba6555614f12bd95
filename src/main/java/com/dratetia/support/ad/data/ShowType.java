package com.dratetia.support.ad.data;

/**
 * How an ad item is shown.
 */
public abstract class ShowType {

    /**
     * The private constructor lets only the nested classes extend ShowType.
     */
    private ShowType() {
    }

    /** One of several ads, tried in turn. */
    public static final class Mixed extends ShowType {
        /**
         * One shared instance per kind, with no way to make more, so kinds can be compared with
         * ==.
         */
        public static final Mixed INSTANCE = new Mixed();

        private Mixed() {
        }
    }

    /** One ad on its own. */
    public static final class Single extends ShowType {
        /**
         * Shared single instance, like Mixed.INSTANCE.
         */
        public static final Single INSTANCE = new Single();

        private Single() {
        }
    }
}
