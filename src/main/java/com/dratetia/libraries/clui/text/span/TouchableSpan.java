package com.dratetia.libraries.clui.text.span;

import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A span that handles the touch events of the TextView it sits in.
 */
public interface TouchableSpan {
    boolean onTouch(MotionEvent event, TextView widget);
}
