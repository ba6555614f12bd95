/*
 * Gathers the feedback screens' view ids in one place as aliases of the generated R.id values, so
 * the screens and the adapter can use them.
 */
package com.dratetia.module.feedback;

import com.fdsed.tizdzz.R;

/**
 * View ids of the feedback screens.
 */
public final class FeedbackIds {

    public static final int toolbar = R.id.feedback_toolbar;

    public static final int container = R.id.feedback_container;

    public static final int recyclerView = R.id.feedback_recycler_view;

    public static final int emptyLayout = R.id.feedback_empty_layout;

    public static final int alertView = R.id.feedback_alert_view;

    public static final int categoryName = R.id.feedback_category_name;
}
