/*
 * Re-exports style ids from the app's R class as int constants: two dialog themes, then five text
 * size styles named from min to maximum.
 */
package common.base.ui.core;

import com.fdsed.tizdzz.R;

/**
 * Themes and styles of the shared widgets.
 */
public final class ThemeRes {

    public static final int tipsDialogTheme = R.style.TipsDialogTheme;

    public static final int gridDialog = R.style.GridDialogTheme;

    public static final int textSizeMin = R.style.TextSizeMin;

    public static final int textSizeSmall = R.style.TextSizeSmall;

    public static final int textSizeMedium = R.style.TextSizeMedium;

    public static final int textSizeLarge = R.style.TextSizeLarge;

    public static final int textSizeMaximum = R.style.TextSizeMaximum;
}
