/*
 * Checks that TextSizeHelper.resolveTextSize turns a level and position into an sp size in pixels,
 * including the fallbacks for a level or position out of range.
 */
package com.dratetia.libraries.clui.text.size;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextSizeHelperTest {

    @Test
    public void resolvesTheSizeOfEachLevelAndPosition() {
        Context context = RuntimeEnvironment.getApplication();
        // scaledDensity converts sp to pixels, so each expected size is its sp value times this
        // factor.
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(14 * sp, TextSizeHelper.resolveTextSize(context, 0, 0), 0.01f);
        assertEquals(14 * sp, TextSizeHelper.resolveTextSize(context, 2, 2), 0.01f);
        assertEquals(18 * sp, TextSizeHelper.resolveTextSize(context, 3, 1), 0.01f);
        assertEquals(16 * sp, TextSizeHelper.resolveTextSize(context, 4, 3), 0.01f);
        // A level past the last one falls back to medium; a position past the last one reads the first.
        assertEquals(16 * sp, TextSizeHelper.resolveTextSize(context, 9, 1), 0.01f);
        // Position 7 falls back to position 0 of level 2, which is 18 sp, while position 2 of that
        // level gives 14 sp.
        assertEquals(18 * sp, TextSizeHelper.resolveTextSize(context, 2, 7), 0.01f);
    }
}
