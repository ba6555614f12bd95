package com.dratetia.support.ad.model;

/**
 * One SDK ad of an ad config: the SDK (gdt, ks, pangolin) and its position id.
 */
public class SdkResponse {
    private String source;
    private String posId;

    public String getSource() {
        return source;
    }

    public String getPosId() {
        return posId;
    }
}
