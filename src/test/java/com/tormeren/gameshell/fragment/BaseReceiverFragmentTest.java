/*
 * Robolectric test of a BaseReceiverFragment subclass. The fragment hears local broadcasts for the
 * action it adds while its activity lives, and stops hearing them once the activity is destroyed.
 * isActivityGone turns true as soon as the activity is finishing.
 */
package com.tormeren.gameshell.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseReceiverFragmentTest {

    /**
     * Records each action it receives; public static so the fragment manager can create it without
     * an outer instance.
     */
    public static class ReceiverFragment extends BaseReceiverFragment {
        final List<String> received = new ArrayList<>();

        @Override
        protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
            intentFilter.addAction("fragment_action");
            return true;
        }

        @Override
        protected void onIntentReceived(Intent intent) {
            received.add(intent.getAction());
        }
    }

    @Test
    public void getsItsLocalBroadcastsUntilDestroyed() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        ReceiverFragment fragment = new ReceiverFragment();
        // commitNow adds the fragment at once, with no view, so its receiver is in place before
        // the broadcasts below.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "receiver").commitNow();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        manager.sendBroadcastSync(new Intent("fragment_action"));
        // other_action is not in the filter, so only one action is recorded.
        manager.sendBroadcastSync(new Intent("other_action"));
        assertEquals(List.of("fragment_action"), fragment.received);
        assertFalse(fragment.isActivityGone());

        // finish() alone is enough for isActivityGone to turn true, before any lifecycle call.
        activity.finish();
        assertTrue(fragment.isActivityGone());
        // Once the activity is destroyed the broadcast no longer arrives, so the count stays at 1.
        controller.pause().stop().destroy();
        manager.sendBroadcastSync(new Intent("fragment_action"));
        assertEquals(1, fragment.received.size());
    }
}
