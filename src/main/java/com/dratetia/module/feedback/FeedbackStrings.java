/*
 * Aliases the generated R.string ids for the categories title and the empty-list text.
 */
package com.dratetia.module.feedback;

import com.fdsed.tizdzz.R;

/**
 * Texts of the feedback screens.
 */
public final class FeedbackStrings {

    public static final int categoriesTitle = R.string.feedback_categories_title;

    public static final int categoryEmpty = R.string.feedback_category_empty;
}
