package com.dratetia.module.feedback;

import com.fdsed.tizdzz.R;

/**
 * The kinds of page alert, each with its icon.
 */
public enum TipType {
    noData(R.drawable.feedback_alert_no_data);

    public final int icon;

    TipType(int icon) {
        this.icon = icon;
    }
}
