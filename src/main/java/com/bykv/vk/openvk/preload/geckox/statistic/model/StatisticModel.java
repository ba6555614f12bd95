package com.bykv.vk.openvk.preload.geckox.statistic.model;

/**
 * Parts of the package statistics.
 */
public class StatisticModel {

    public static class PackageStatisticModel {

        /** One failed download: the URL tried and the error message. */
        public static class DownloadFailRecords {
            /**
             * No getters: Gson reads the fields directly, so these names are the JSON keys.
             */
            private final String url;
            private final String msg;

            public DownloadFailRecords(String url, String msg) {
                this.url = url;
                this.msg = msg;
            }
        }
    }
}
