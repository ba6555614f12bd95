package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dratetia.module.feedback.TipType;

/**
 * A page-wide alert: a message under the icon of its kind, hidden until shown.
 */
public class PageAlertView extends AppCompatTextView {

    public PageAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAlert(String message, TipType type) {
        setText(message);
        setCompoundDrawablesWithIntrinsicBounds(0, type.icon, 0, 0);
        setVisibility(View.VISIBLE);
    }

    public void hideAlert() {
        setVisibility(View.GONE);
    }
}
