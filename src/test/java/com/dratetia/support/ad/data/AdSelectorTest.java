/*
 * Parses ad configs with Gson and checks that AdSelector yields one typed item per recognised SDK
 * response in list order, skips a source it does not know, and also reads the older
 * single-response field.
 */
package com.dratetia.support.ad.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetia.support.ad.gdt.data.GDTAdData;
import com.dratetia.support.ad.ks.data.KsAdData;
import com.dratetia.support.ad.model.AdInfo;
import com.dratetia.support.ad.pangolin.data.PangolinAdData;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

public class AdSelectorTest {
    private final Gson gson = new Gson();

    @Test
    public void picksOneItemPerSdkResponseByItsSourcesStrategy() {
        AdInfo adInfo = gson.fromJson("{\"sdkResponse2\":[{\"source\":\"pangolin\",\"posId\":\"c1\"},"
                + "{\"source\":\"other\",\"posId\":\"x\"},{\"source\":\"gdt\",\"posId\":\"g1\"},"
                + "{\"source\":\"ks\",\"posId\":\"5\"}]}", AdInfo.class);
        List<AdItem> items = new AdSelector().selectAds("a1", adInfo);
        // Four responses give three items because the "other" source produces none, and the rest
        // keep their list order.
        assertEquals(3, items.size());
        assertTrue(items.get(0) instanceof PangolinAdData);
        assertTrue(items.get(1) instanceof GDTAdData);
        assertEquals("5", ((KsAdData) items.get(2)).posId());
        // The id handed to selectAds is set on each item it returns.
        assertEquals("a1", items.get(2).getId());

        // an older config with its single response; a config with none
        AdInfo single = gson.fromJson("{\"sdkResponse\":{\"source\":\"ks\",\"posId\":\"9\"}}", AdInfo.class);
        assertEquals("9", ((KsAdData) new AdSelector().selectAds("a2", single).get(0)).posId());
        // A config with neither field gives an empty list rather than null.
        assertTrue(new AdSelector().selectAds("a3", new AdInfo()).isEmpty());
    }
}
