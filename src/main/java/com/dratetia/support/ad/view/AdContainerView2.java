package com.dratetia.support.ad.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view an ad is shown in.
 */
public class AdContainerView2 extends FrameLayout {

    public AdContainerView2(Context context) {
        super(context);
    }
}
