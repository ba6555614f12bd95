/*
 * A Toolbar subclass with the code constructor and the XML-inflation constructor, both passing
 * straight to Toolbar.
 */
package com.dratetia.libraries.clui.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The screens' navigation bar.
 */
public class ClToolbar extends Toolbar {

    public ClToolbar(Context context) {
        super(context);
    }

    public ClToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
