/*
 * Follows an ad video from AdVideoCache.showVideo to FullScreenVideoActivity. showVideo starts
 * that activity from the host. The test builds the activity from the started intent, drives the
 * VideoView's prepared and completion listeners by hand, then tears the screen down. The listener
 * must hear show, complete and close in that order, and the cache must no longer hold the ad under
 * its hash code.
 */
package com.dratetia.support.ad.business.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.dratetia.support.ad.data.CLAdData;
import com.dratetia.support.ad.ui.activity.FullScreenVideoActivity;
import com.dratetia.support.ad.view.AdVideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdVideoCacheTest {

    @Test
    public void playsTheAdVideoFullScreenAndTellsItsListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CLAdData ad = new CLAdData("file:///sdcard/ad.mp4");
        List<String> events = new ArrayList<>();
        AdVideoCache.INSTANCE.showVideo(host, ad, new AdVideoListener() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onError(String message) {
                events.add("error");
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        });

        // Robolectric only records the intent that showVideo started, so the test builds the
        // screen from it.
        ActivityController<FullScreenVideoActivity> screen =
                Robolectric.buildActivity(FullScreenVideoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // The VideoView is the first child of the first view inside the content frame; the test
        // depends on that layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView video = shadowOf((VideoView) root.getChildAt(0));
        // The video URI is the one given to CLAdData.
        assertEquals("file:///sdcard/ad.mp4", video.getVideoURIString());
        // The listeners are called with a null MediaPlayer, since no real player exists here.
        video.getOnPreparedListener().onPrepared(null);
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList("show", "complete"), events);

        // close arrives only once the screen is destroyed.
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("show", "complete", "close"), events);
        // The ad is looked up by its hashCode; after close, no entry is left.
        assertNull(AdVideoCache.INSTANCE.getAdData(ad.hashCode()));
    }
}
