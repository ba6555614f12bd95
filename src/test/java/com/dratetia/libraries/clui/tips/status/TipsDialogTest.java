/*
 * Exercises TipsDialog on a Robolectric activity. showMessage and showNetworkError take effect
 * only once the main looper runs, so each call is followed by idleMainLooper before the views are
 * checked. The network error hides the message view, shows the error view and sets the title, and
 * the dialog dismisses itself after one second of looper time. cancel() before the looper runs
 * drops the pending show, and nothing appears while the activity is finishing.
 */
package com.dratetia.libraries.clui.tips.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fdsed.tizdzz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {

    @Test
    public void showsAMessageThenTheNetworkErrorAndDismissesAfterASecond() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipsDialog dialog = new TipsDialog(activity);

        dialog.showMessage("loading");
        // Runs the show that showMessage queued; cancelDropsAPendingShow depends on that show not
        // having happened yet.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        // The message view is kept so that it can be checked again after the switch to the error.
        TextView message = dialog.findViewById(R.id.tips_message);
        assertEquals("loading", message.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tips_error_view).getVisibility());

        dialog.showNetworkError();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tips_error_view).getVisibility());
        assertEquals(View.GONE, message.getVisibility());
        assertEquals("网络不给力", ((TextView) dialog.findViewById(R.id.tips_title)).getText().toString());
        assertTrue(dialog.isShowing());

        // Advancing the paused main looper's clock by one second runs the delayed dismiss.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelDropsAPendingShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipsDialog dialog = new TipsDialog(activity);
        // An empty message is still a show request, and cancel() must drop it.
        dialog.showMessage("");
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showsNothingWhileItsActivityIsFinishing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipsDialog dialog = new TipsDialog(activity);
        // The activity is marked as finishing before the show is asked for.
        activity.finish();
        dialog.showMessage("loading");
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
