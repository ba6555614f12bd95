/*
 * Re-exports layout ids from the app's R class as constants for the shared widgets to inflate.
 */
package common.base.ui.core;

import com.fdsed.tizdzz.R;

/**
 * Layouts of the shared widgets.
 */
public final class LayoutRes {

    public static final int tipsDialog = R.layout.tips_dialog;

    public static final int tipsContent = R.layout.tips_content;

    public static final int dialogGrid = R.layout.grid_dialog;
}
