/*
 * Checks that ClickDelaySpan turns a touch into a click only when the UP follows the DOWN quickly
 * enough. The anonymous span counts its onClick calls in the clicks field, and touch() builds a
 * fresh MotionEvent at the current uptime and hands it to the span's onTouch with a real TextView.
 */
package com.dratetia.libraries.clui.text.span;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickDelaySpanTest {

    private int clicks;

    /**
     * updateDrawState is overridden with an empty body, so the span changes nothing on the paint.
     */
    private final ClickDelaySpan span = new ClickDelaySpan() {
        @Override
        public void onClick(View widget) {
            clicks++;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
        }
    };

    private boolean touch(int action, TextView view) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the moment of the call, so the gap between a DOWN and
        // the next UP equals the real time between the two touch() calls.
        return span.onTouch(MotionEvent.obtain(now, now, action, 0, 0, 0), view);
    }

    @Test
    public void clicksOnlyWhenReleasedWithinTheDelay() throws InterruptedException {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        assertFalse(touch(MotionEvent.ACTION_DOWN, view));
        touch(MotionEvent.ACTION_UP, view);
        assertEquals(1, clicks);

        touch(MotionEvent.ACTION_DOWN, view);
        // Sleeping 550 ms makes the second press too slow, so the count stays at 1.
        Thread.sleep(550);
        touch(MotionEvent.ACTION_UP, view);
        assertEquals(1, clicks);
    }
}
