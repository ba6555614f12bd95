package com.dratetia.support.ad.view;

import android.app.Activity;

/**
 * A show or click of an ad, on a screen.
 */
public class AdEvent {
    private final Activity activity;

    public AdEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
