package com.dratetia.support.ad.gdt.data;

import com.dratetia.support.ad.data.SdkAdItem;

/**
 * An ad of the GDT ad SDK.
 */
public class GDTAdData extends SdkAdItem {

    public GDTAdData(String id, String posId) {
        // "gdt" is the same SDK name that SdkResponse.getSource carries.
        super(id, posId, "gdt");
    }
}
