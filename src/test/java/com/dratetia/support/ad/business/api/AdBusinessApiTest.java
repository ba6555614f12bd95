/*
 * Smoke-tests that OilDropApi's four endpoints and PageMaskApi's pageMask, built through
 * ApiClient, each get a successful response from the ad server that AdServerRule provides.
 */
package com.dratetia.support.ad.business.api;

import static org.junit.Assert.assertTrue;

import ad.server.AdServerRule;
import app.net.http.client.ApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBusinessApiTest {
    /**
     * The rule provides the ad server that these calls reach.
     */
    @Rule
    public final AdServerRule ads = new AdServerRule();

    @Test
    public void callsTheTaskDownloadConfigAndPageMaskEndpoints() throws Exception {
        OilDropApi oilDrop = ApiClient.create(OilDropApi.class);
        assertTrue(oilDrop.videoClick().execute().isSuccessful());
        assertTrue(oilDrop.userFinishingTask("t1").execute().isSuccessful());
        assertTrue(oilDrop.userFinishedTask("t1").execute().isSuccessful());
        assertTrue(oilDrop.downloadConfig().execute().isSuccessful());
        // pageMask takes its argument as a string.
        assertTrue(ApiClient.create(PageMaskApi.class).pageMask("1700000000").execute().isSuccessful());
    }
}
