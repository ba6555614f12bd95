/*
 * Maps a size level to one of five theme styles and reads a text dimension from that style's four
 * size attributes. A level or attribute index out of range falls back to the medium style or the
 * first defined attribute, and a missing value falls back to 15.
 */
package com.dratetia.libraries.clui.text.size;

import common.base.ui.core.ThemeRes;

import android.content.Context;
import android.content.res.TypedArray;

public class TextSizeHelper {

    public static enum TextSize {

        MIN(ThemeRes.textSizeMin, "极小"),

        SMALL(ThemeRes.textSizeSmall, "小"),

        MEDIUM(ThemeRes.textSizeMedium, "中"),

        LARGE(ThemeRes.textSizeLarge, "大"),

        MAXIMUM(ThemeRes.textSizeMaximum, "极大");

        private int value;

        private TextSize(int value, String label) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static int[] attrs = {
            common.base.ui.core.AttrRes.textSizeFirst,
            common.base.ui.core.AttrRes.textSizeSecond,
            common.base.ui.core.AttrRes.textSizeThird,
            common.base.ui.core.AttrRes.textSizeFourth
    };

    public static float resolveTextSize(Context context, int sizeLevel, int attr) {
        int textSizeStyles = ThemeRes.textSizeMedium;
        // Levels 0 to 4 pick MIN through MAXIMUM, and 5 or more keeps the medium style.
        if (sizeLevel < TextSize.values().length) {
            textSizeStyles = TextSize.values()[sizeLevel].getValue();
        }
        final TypedArray ta = context.obtainStyledAttributes(textSizeStyles, attrs);
        int idx = 0;
        // getIndex(attr) gives the attribute behind the attr-th value the style defines, so with
        // two values defined, attr 3 keeps idx 0.
        if (attr < ta.getIndexCount()) {
            idx = ta.getIndex(attr);
        }
        // The result is in pixels, and 15 is used only when that attribute has no value.
        float sp = ta.getDimension(idx, 15);
        ta.recycle();
        return sp;
    }
}
