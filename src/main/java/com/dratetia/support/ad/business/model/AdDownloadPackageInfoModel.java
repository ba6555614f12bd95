package com.dratetia.support.ad.business.model;

/**
 * A downloaded ad app's package, with its state and when it was recorded.
 */
public class AdDownloadPackageInfoModel {
    private String packageName;
    private int status;
    private long time;

    public AdDownloadPackageInfoModel(String packageName, int status, long time) {
        this.packageName = packageName;
        this.status = status;
        this.time = time;
    }

    public String getPackageName() {
        return packageName;
    }
}
