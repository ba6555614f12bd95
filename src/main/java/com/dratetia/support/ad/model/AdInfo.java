package com.dratetia.support.ad.model;

import java.util.List;

/**
 * The ad config of an ad id: its SDK ads (sdkResponse2), or the single one of older configs (sdkResponse).
 */
public class AdInfo {
    /**
     * Either field may be null. Nothing here chooses between the list and the single entry.
     */
    private SdkResponse sdkResponse;
    private List<SdkResponse> sdkResponse2;

    public SdkResponse getSdkResponse() {
        return sdkResponse;
    }

    public void setSdkResponse(SdkResponse sdkResponse) {
        this.sdkResponse = sdkResponse;
    }

    public List<SdkResponse> getSdkResponse2() {
        return sdkResponse2;
    }

    public void setSdkResponse2(List<SdkResponse> sdkResponse2) {
        this.sdkResponse2 = sdkResponse2;
    }
}
