/*
 * Re-exports drawable ids from the app's R class as constants for the shared widgets to read.
 */
package common.base.ui.core;

import com.fdsed.tizdzz.R;

/**
 * Drawables of the shared widgets.
 */
public final class DrawableRes {

    public static final int tipsIcon = R.drawable.tips_icon;

    public static final int tipsErrorIcon = R.drawable.tips_error_icon;

    public static final int itemBackground = R.drawable.grid_item_background;
}
