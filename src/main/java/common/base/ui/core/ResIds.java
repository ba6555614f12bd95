/*
 * Re-exports view ids from the app's R class as int constants, so the shared widgets' code can
 * name them here instead of going through R directly.
 */
package common.base.ui.core;

import com.fdsed.tizdzz.R;

/**
 * View ids of the shared widgets' layouts.
 */
public final class ResIds {

    public static final int errorView = R.id.tips_error_view;

    public static final int icon = R.id.tips_icon;

    public static final int title = R.id.tips_title;

    public static final int message = R.id.tips_message;

    public static final int contentContainer = R.id.tips_content_container;

    public static final int grid = R.id.grid_dialog_grid;

    public static final int close = R.id.grid_dialog_close;
}
