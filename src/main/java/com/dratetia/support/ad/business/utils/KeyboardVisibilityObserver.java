/*
 * Detects the soft keyboard opening and closing by watching global layouts of a view and comparing
 * the root view height with the visible window frame. Each layout pass runs checkKeyboard, which
 * flips keyboardShown and calls the listener only on a change, so repeated layouts in the same
 * state do not notify again. attachTo watches the activity's decor view, and setListener may be
 * called before or after it.
 */
package com.dratetia.support.ad.business.utils;

import app.base.core.util.display.DimenUtils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public final class KeyboardVisibilityObserver {
    /**
     * 100 dp converted to pixels; a height difference above this counts as an open keyboard.
     */
    private final int threshold = DimenUtils.dp2px(100.0f);
    private KeyboardVisibilityObserver.OnKeyboardVisibilityListener listener;
    private boolean keyboardShown;

    // Treats a shrink of the visible frame beyond the threshold as an open keyboard
    private static final void checkKeyboard(View v, KeyboardVisibilityObserver observer) {
        Rect rect = new Rect();
        v.getWindowVisibleDisplayFrame(rect);
        // Example: a 2000 px root and a visible frame from 60 to 1200 give a difference of 860,
        // above a 300 px threshold at 3x density, so the keyboard counts as shown.
        int heightDiff = v.getRootView().getHeight() - (rect.bottom - rect.top);
        if (heightDiff > observer.threshold) {
            if (!observer.isKeyboardShown()) {
                observer.setKeyboardShown(true);
                if (observer.listener != null) {
                    observer.listener.onKeyboardVisibilityChanged(true);
                }
            }
        } else if (observer.isKeyboardShown()) {
            observer.setKeyboardShown(false);
            if (observer.listener != null) {
                observer.listener.onKeyboardVisibilityChanged(false);
            }
        }
    }

    public final boolean isKeyboardShown() {
        return this.keyboardShown;
    }

    public final void attachTo(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        this.observeLayout(decorView);
    }

    public final KeyboardVisibilityObserver observeLayout(View v) {
        // Each call adds another layout listener on that view; none is removed here.
        v.getViewTreeObserver().addOnGlobalLayoutListener(() -> KeyboardVisibilityObserver.checkKeyboard(v, this));
        return this;
    }

    public final void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    public final KeyboardVisibilityObserver setListener(KeyboardVisibilityObserver.OnKeyboardVisibilityListener l) {
        this.listener = l;
        return this;
    }


    public interface OnKeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }
}
