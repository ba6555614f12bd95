package common.base.ui.core;

import com.fdsed.tizdzz.R;

/**
 * Theme attributes of the shared widgets.
 */
public final class AttrRes {

    public static final int tipsDialogStyle = R.attr.tipsDialogStyle;
}
