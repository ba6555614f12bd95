package com.dratetia.support.ad.pangolin.data;

import com.dratetia.support.ad.data.SdkAdItem;

/**
 * An ad of the Pangolin ad SDK.
 */
public class PangolinAdData extends SdkAdItem {

    public PangolinAdData(String id, String posId) {
        // "pangolin" is the same SDK name that SdkResponse.getSource carries.
        super(id, posId, "pangolin");
    }
}
