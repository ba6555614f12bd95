/*
 * Re-exports the TipsDialog styleable set from the app's R class.
 */
package common.base.ui.core;

import com.fdsed.tizdzz.R;

/**
 * Styleable attribute sets of the shared widgets.
 */
public final class StyleableRes {

    /**
     * The three int constants below are indexes into the attributes obtained with this array, not
     * resource ids.
     */
    public static final int[] tipsDialog = R.styleable.TipsDialog;

    public static final int tipsDialogIcon = R.styleable.TipsDialog_tipsDialogIcon;

    public static final int tipsDialogErrorIcon = R.styleable.TipsDialog_tipsDialogErrorIcon;

    public static final int tipsDialogContentLayout = R.styleable.TipsDialog_tipsDialogContentLayout;
}
