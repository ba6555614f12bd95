package app.download.core.controller;

/**
 * What opening an ad's app or link did.
 */
public class DownloadInfoModel {
    /**
     * FAILED is 0, so a type left at 0 reads as nothing opened.
     */
    public static final int FAILED = 0;
    public static final int OPENED_APP = 1;
    public static final int OPENED_URL = 2;

    public final int type;

    public DownloadInfoModel(int type) {
        this.type = type;
    }
}
