package com.dratetia.support.ad.ks.data;

import com.dratetia.support.ad.data.SdkAdItem;

/**
 * An ad of the Kuaishou ad SDK.
 */
public class KsAdData extends SdkAdItem {

    public KsAdData(String id, String posId) {
        // "ks" is the same SDK name that SdkResponse.getSource carries.
        super(id, posId, "ks");
    }
}
