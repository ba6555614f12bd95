package com.ss.android.socialbase.appdownloader;

public final class AppDownloadConstants {

    /**
     * Read once when the class loads; "AppDownloader" is used only when the system sets no
     * http.agent property.
     */
    public static final class Http {
        /**
         * Sent when a task gives no User-Agent of its own.
         */
        public static final String DEFAULT_USER_AGENT = System.getProperty("http.agent", "AppDownloader");
    }
}
