/*
 * Checks that the application object is CustomApplication, that MainActivity shows its toolbar
 * titled with the app name, and that clicking the toolbar's image buttons, the back arrow among
 * them, finishes the activity.
 */
package com.tormeren.gameshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import com.dratetia.libraries.clui.toolbar.ClToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsToTheLauncherAndTheBackArrowFinishes() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ClToolbar toolbar = activity.getToolbar();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(activity.getString(com.fdsed.tizdzz.R.string.app_name), toolbar.getTitle().toString());

        // The back arrow is found by its type rather than by an id, so every ImageButton child of
        // the toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isActivityGone());
    }
}
