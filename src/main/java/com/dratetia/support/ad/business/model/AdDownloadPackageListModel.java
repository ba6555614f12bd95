package com.dratetia.support.ad.business.model;

import java.util.List;

/**
 * The record of downloaded ad apps' packages, oldest first.
 */
public class AdDownloadPackageListModel {
    private List<AdDownloadPackageInfoModel> recordData;

    public AdDownloadPackageListModel(List<AdDownloadPackageInfoModel> recordData) {
        this.recordData = recordData;
    }

    public List<AdDownloadPackageInfoModel> getRecordData() {
        return recordData;
    }
}
