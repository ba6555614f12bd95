/*
 * Aliases the generated R.layout ids for the categories activity, its fragment and one category
 * row.
 */
package com.dratetia.module.feedback;

import com.fdsed.tizdzz.R;

/**
 * Layouts of the feedback screens.
 */
public final class FeedbackLayouts {

    public static final int categoriesActivity = R.layout.feedback_activity_categories;

    public static final int categoryFragment = R.layout.feedback_fragment_category;

    public static final int categoryItem = R.layout.feedback_item_category;
}
