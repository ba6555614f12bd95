package common.base.ui.core;

import com.fdsed.tizdzz.R;

/**
 * Themes and styles of the shared widgets.
 */
public final class ThemeRes {

    public static final int tipsDialogTheme = R.style.TipsDialogTheme;
}
