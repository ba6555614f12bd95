/*
 * A text span that tracks press state from touch events and calls onClick only when the finger
 * lifts within 500 milliseconds of going down. onTouch records the down time and sets pressed,
 * which subclasses can read to draw a pressed look. It clears pressed on up or cancel and redraws
 * the widget after every event without consuming it.
 */
package com.dratetia.libraries.clui.text.span;

import lib.common.base.log.util.Logger;

import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * <b>功能描述：</b>按下到抬起不足500毫秒时触发点击<br/>
 */
@SuppressWarnings("unused")
public abstract class ClickDelaySpan extends CharacterStyle implements UpdateAppearance, TouchableSpan {

    /**
     * Wall-clock time of the last ACTION_DOWN, which ACTION_UP compares against.
     */
    private long pressTime;
    /**
     * Read by subclasses to draw the pressed look; setPressed can also change it from outside.
     */
    protected boolean pressed;
    private String label;

    @Override
    public boolean onTouch(final MotionEvent event, final TextView widget) {
        Logger.debug("event = [" + event + "]");
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                Logger.debug("CLICK_DELAY = [" + (System.currentTimeMillis() - pressTime) + "]");
                // For example, down at 1000 ms and up at 1400 ms gives 400 and clicks, but up at
                // 1600 ms gives 600 and does not.
                if (System.currentTimeMillis() - pressTime < 500L) {
                    onClick(widget);
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        // Redraws so the span's appearance follows the new pressed value.
        widget.invalidate();
        // 返回false不消费事件
        return false;
    }

    /**
     * 获取标签
     *
     * @return 标签
     */
    public String getLabel() {
        return label;
    }

    /**
     * 设置是否按压
     *
     * @param pressed 是否按压
     */
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * 点击
     *
     * @param widget {@link View}
     */
    public abstract void onClick(@NonNull View widget);

    /**
     * 设置标签
     *
     * @param label 标签
     */
    public void setLabel(String label) {
        this.label = label;
    }
}
