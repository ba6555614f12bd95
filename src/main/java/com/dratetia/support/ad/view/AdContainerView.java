package com.dratetia.support.ad.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view an ad is shown in.
 */
public class AdContainerView extends FrameLayout {

    public AdContainerView(Context context) {
        super(context);
    }
}
