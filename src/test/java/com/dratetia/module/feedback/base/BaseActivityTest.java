/*
 * Checks BaseActivity's broadcast handling through PhotoScreen, a minimal subclass that adds two
 * actions to the filter and records each action handed to handleBroadcast. Broadcasts sent through
 * LocalBroadcastManager reach the screen. The "receiver_finish_activity" action finishes it
 * without reaching handleBroadcast, while other actions are passed on. The test also checks that
 * the light status bar flag is set on the decor view.
 */
package com.dratetia.module.feedback.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Public and static, so that Robolectric can create the activity on its own.
     */
    public static class PhotoScreen extends BaseActivity {
        final List<String> handled = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            // setup() succeeds with a layout id of 0.
            return 0;
        }

        @Override
        protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
            // The finish action is added here as well, since only actions in this filter reach the
            // screen.
            intentFilter.addAction("receiver_finish_activity");
            intentFilter.addAction("photo_action");
            // Returning true asks the base class to register the filter.
            return true;
        }

        @Override
        protected void handleBroadcast(Intent intent) {
            handled.add(intent.getAction());
        }
    }

    @Test
    public void handsOnItsBroadcastsAndFinishesOnTheFinishOne() {
        PhotoScreen screen = Robolectric.buildActivity(PhotoScreen.class).setup().get();
        // Only the light-status-bar bit is tested, masked out of the decor view's flags.
        assertTrue((screen.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(screen);
        manager.sendBroadcastSync(new Intent("photo_action"));
        assertEquals(List.of("photo_action"), screen.handled);
        assertFalse(screen.isFinishing());

        manager.sendBroadcastSync(new Intent("receiver_finish_activity"));
        assertTrue(screen.isFinishing());
        // Still one entry: the finish action finished the screen but was not handed to
        // handleBroadcast.
        assertEquals(1, screen.handled.size());
    }
}
