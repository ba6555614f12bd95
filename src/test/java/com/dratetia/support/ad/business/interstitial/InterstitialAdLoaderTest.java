/*
 * Exercises InterstitialAdLoader against a rule-provided ad server, whose putAdInfo sets the list
 * of ad entries for an id. requestAd walks that list in order and calls back loaded and rendered
 * for the first entry that loads, leaving later entries unasked. showAd then reports show and
 * close before it returns. When no entry loads, or the id is unknown, a single error is reported.
 * recorder() turns each callback into a string in the shared events list.
 */
package com.dratetia.support.ad.business.interstitial;

import static org.junit.Assert.assertEquals;

import ad.server.AdServerRule;

import android.app.Activity;

import com.dratetia.support.ad.business.listener.AdCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdLoaderTest {
    @Rule
    public final AdServerRule ads = new AdServerRule();
    /**
     * The assertions compare the whole list, so both the order of the events and the absence of
     * extra ones are checked.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void walksTheAdListAndShowsTheFirstAdThatLoads() throws Exception {
        // the Kuaishou position 0 has no ad; the GDT one loads, so the Pangolin one is never asked
        ads.server.putAdInfo("i1", "{\"sdkResponse2\":[{\"source\":\"ks\",\"posId\":\"0\"},"
                + "{\"source\":\"gdt\",\"posId\":\"g1\"},{\"source\":\"pangolin\",\"posId\":\"c1\"}]}");
        InterstitialAdLoader loader = new InterstitialAdLoader(Robolectric.buildActivity(Activity.class).setup().get());
        loader.requestAd("i1", recorder());
        // Loading finishes asynchronously, so the test waits until at least one event has been
        // recorded.
        AdServerRule.await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded", "rendered"), events);

        loader.showAd();
        // show and close arrive while showAd runs, with no click in between.
        assertEquals(Arrays.asList("loaded", "rendered", "show", "close"), events);
    }

    @Test
    public void reportsOneErrorWhenNoAdLoads() throws Exception {
        // One entry has an empty posId and the other the posId "0", so neither loads.
        ads.server.putAdInfo("i2", "{\"sdkResponse2\":[{\"source\":\"gdt\",\"posId\":\"\"},{\"source\":\"ks\",\"posId\":\"0\"}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new InterstitialAdLoader(activity).requestAd("i2", recorder());
        AdServerRule.await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("error"), events);

        // an id the server has no config for
        events.clear();
        // A fresh loader is used for the second request.
        new InterstitialAdLoader(activity).requestAd("unknown", recorder());
        AdServerRule.await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("error"), events);
    }

    private AdCallback recorder() {
        return new AdCallback() {
            @Override
            public void onError() {
                events.add("error");
            }

            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onRenderSuccess() {
                events.add("rendered");
            }

            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onClick() {
                events.add("click");
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        };
    }
}
