/*
 * Robolectric tests of BaseActivity, run through a small subclass that records each hook it is
 * given. They check the order of the creation hooks and that the subclass hears local broadcasts
 * for the action it asks for until it is destroyed. They also check that the back key finishes the
 * screen and that pausing hides the soft keyboard. Each test builds a fresh activity with setup(),
 * which takes it through create, start and resume before the first assertion.
 */
package com.tormeren.gameshell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Static so Robolectric can build it without an outer instance; each hook appends its name to
     * calls, so a test can compare the whole order at once.
     */
    public static class ScreenActivity extends BaseActivity {
        final List<String> calls = new ArrayList<>();
        /**
         * Returned by getFocusedView; null until the keyboard test sets it to the input it shows
         * the keyboard for.
         */
        View focused;

        @Override
        protected View getFocusedView() {
            return focused;
        }

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void beforeCreate() {
            calls.add("beforeCreate");
        }

        @Override
        protected void init() {
            calls.add("init");
        }

        @Override
        protected void onAfterInit(Bundle savedInstanceState) {
            calls.add("onAfterInit");
        }

        @Override
        protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
            // Adds the one action the receiver listens for, and returning true asks BaseActivity
            // to register it.
            intentFilter.addAction("screen_action");
            return true;
        }

        @Override
        protected void onIntentReceived(Intent intent) {
            calls.add("received " + intent.getAction());
        }
    }

    @Test
    public void runsItsHooksInOrderAndHearsItsLocalBroadcasts() {
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity activity = controller.get();
        // a layout id of 0 sets no content view, so there is no toolbar
        assertNull(activity.getToolbar());

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        // sendBroadcastSync delivers before returning, so calls is complete at the assertion;
        // other_action matches no action in the filter and adds nothing.
        manager.sendBroadcastSync(new Intent("screen_action"));
        manager.sendBroadcastSync(new Intent("other_action"));
        assertEquals(List.of("beforeCreate", "init", "onAfterInit", "received screen_action"), activity.calls);

        // After destroy the receiver is no longer registered, so this broadcast is not heard and
        // the list stays at its four entries.
        controller.pause().stop().destroy();
        manager.sendBroadcastSync(new Intent("screen_action"));
        assertEquals(4, activity.calls.size());
    }

    @Test
    public void theBackKeyFinishesTheScreen() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hidesTheKeyboardOnPause() {
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity activity = controller.get();
        // Setting the EditText as the content view attaches it to the window, so the input method
        // can show the keyboard for it.
        EditText input = new EditText(activity);
        activity.setContentView(input);
        activity.focused = input;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        activity.showKeyBoard(input);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Pausing must hide the keyboard again, and it finds the view through getFocusedView,
        // which is why focused was set above.
        controller.pause();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
