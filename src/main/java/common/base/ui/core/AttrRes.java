/*
 * Copies theme attribute ids from the app's generated resource class into constants that the
 * shared widgets use for their dialog style and four text sizes.
 */
package common.base.ui.core;

import com.fdsed.tizdzz.R;

/**
 * Theme attributes of the shared widgets.
 */
public final class AttrRes {

    public static final int tipsDialogStyle = R.attr.tipsDialogStyle;

    public static final int textSizeFirst = R.attr.textSizeFirst;

    public static final int textSizeSecond = R.attr.textSizeSecond;

    public static final int textSizeThird = R.attr.textSizeThird;

    public static final int textSizeFourth = R.attr.textSizeFourth;
}
