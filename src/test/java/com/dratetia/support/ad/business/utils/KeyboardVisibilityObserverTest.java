/*
 * Checks that KeyboardVisibilityObserver reports a keyboard as shown or hidden from global layout
 * passes on a view whose visible frame the test sets. Window reports a visible frame 1080 wide
 * ending at visibleBottom, and each dispatchOnGlobalLayout lets the observer compare it with the
 * view's height. The listener hears only changes: a repeated pass at the same height adds nothing.
 */
package com.dratetia.support.ad.business.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardVisibilityObserverTest {

    /** A window whose visible part ends at visibleBottom. */
    static final class Window extends View {
        /**
         * Starts equal to the laid-out height, so at first nothing is hidden.
         */
        int visibleBottom = 1920;

        Window(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            outRect.set(0, 0, 1080, visibleBottom);
        }
    }

    @Test
    public void tellsWhenTheVisibleHeightDropsByMoreThan100dpAndBack() {
        Window window = new Window(RuntimeEnvironment.getApplication());
        window.layout(0, 0, 1080, 1920);
        List<Boolean> changes = new ArrayList<>();
        new KeyboardVisibilityObserver().setListener(changes::add).observeLayout(window);

        window.visibleBottom = 1850;                 // less than 100dp: no keyboard
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        // A drop of 820 px is past the threshold, so true is reported.
        window.visibleBottom = 1100;
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        // A second pass at the same height reports nothing new.
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        window.visibleBottom = 1920;
        // Back to the full height, so false is reported.
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(Arrays.asList(true, false), changes);
    }
}
