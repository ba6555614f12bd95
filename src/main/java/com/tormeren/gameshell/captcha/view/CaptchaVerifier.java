/*
 * Wraps the captcha library's BaseCaptcha so its loading animation appears only after a 500 ms
 * delay. When verification hides that animation on the way to showing the web view, it can show a
 * one-time toast. Instances come only from the static factory, which constructs an instance and
 * calls create in one step; setMessage then stores the toast text and starts verification. showDA
 * schedules showLoading on a main-looper handler, hideDA cancels anything pending and dismisses
 * the dialog, and verifyInner makes the superclass dialog non-cancelable by reflection.
 */
package com.tormeren.gameshell.captcha.view;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import lib.support.utils.core.helper.ActivityUtils;
import app.base.core.util.display.DimenUtils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import cn.tongdun.captchalib.BaseCaptcha;
import cn.tongdun.captchalib.CaptchaConfig;
import cn.tongdun.captchalib.FMCaptchaCallBack;
import cn.tongdun.captchalib.track.FlowTrack;
import cn.tongdun.captchalib.view.AnimationDialog;
import cn.tongdun.captchalib.view.TDDialog;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * 验证码封装：延迟显示加载动画，并可在隐藏加载动画时用Toast提示用户。
 */
public final class CaptchaVerifier extends BaseCaptcha {

    /**
     * 该工厂只用于创建验证码类的实例，一经创建即开始验证码业务。
     */
    public static final class Factory {

        private Factory() {
        }

        /**
         * 创建验证类并开始业务。
         */
        public CaptchaVerifier create(Activity activity, CaptchaConfig config, FMCaptchaCallBack callback) {
            CaptchaVerifier verifier = new CaptchaVerifier();
            // Calls BaseCaptcha.create right away, so the returned verifier has already started
            // its work.
            verifier.create(activity, config, callback);
            return verifier;
        }
    }

    public static final Factory factory = new Factory();

    /**
     * 延迟显示加载动画定时器
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 是否正在延迟显示加载动画
     */
    private boolean showScheduled;
    /**
     * 隐藏动画时的提示语句，为空时表示不提示
     */
    private String toastMessage;

    private CaptchaVerifier() {
    }

    @Override
    protected void onValidate() {
    }

    /**
     * 加载动画弹窗，首次使用时创建。
     */
    private final Lazy<AnimationDialog> dialog = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> new AnimationDialog(mActivity));

    /**
     * The lazy lambda reads mActivity on the first call here, not at construction, so the dialog
     * is built for whatever activity create has set by then.
     */
    private AnimationDialog getAnimationDialog() {
        return dialog.getValue();
    }

    private void showLoading() {
        // Needed because this runs 500 ms after scheduling, when the activity may already be
        // finishing.
        if (ActivityUtils.isActivityGone(mActivity)) {
            return;
        }
        getAnimationDialog().show();
        getAnimationDialog().startAnim();
        flowTrack.addEvent(FlowTrack.LOADING_START, "", true);
    }

    /**
     * 设置隐藏加载动画时的提示语句，并开始验证。
     */
    public final void setMessage(String message) {
        // Set before verify so the message is already in place when verification later calls
        // hideDA.
        toastMessage = message;
        verify();
    }

    @Override
    protected void hideDA() {
        if (ActivityUtils.isActivityGone(mActivity)) {
            return;
        }
        // Clearing the flag and every pending post means that a hide within 500 ms of showDA keeps
        // the dialog from ever appearing, and the next showDA can schedule again.
        showScheduled = false;
        handler.removeCallbacksAndMessages(null);
        if (getAnimationDialog().isShowing()) {
            getAnimationDialog().stopAnim();
            getAnimationDialog().dismiss();
            flowTrack.addEvent(FlowTrack.LOADING_END, "", true);
        }
        String text = toastMessage;
        boolean blank = text == null || StringsKt.isBlank(text);
        if (!blank) {
            // 在调用栈中查找本方法的位置，依据调用者判断是否提示
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Example: if the trace reads getStackTrace, hideDA, showWV, the loop stops at i = 1
            // and the frame at index 2 is checked. If no frame matches, i becomes -1 and no toast
            // is shown.
            int length = stackTrace.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    i = -1;
                    break;
                }
                StackTraceElement element = stackTrace[i];
                boolean equal = Objects.equals(element.getClassName(), CaptchaVerifier.class.getCanonicalName()) && Objects.equals(element.getMethodName(), "hideDA");
                if (equal) {
                    break;
                }
                i++;
            }
            // 找到了本方法所在的栈帧
            if (i != -1) {
                // 调用本方法的栈帧
                StackTraceElement stack = ArraysKt.getOrNull(stackTrace, i + 1);
                // 仅当由BaseCaptcha.showWV调用时才提示
                if (stack != null && Objects.equals(stack.getClassName(), BaseCaptcha.class.getCanonicalName()) && Objects.equals(stack.getMethodName(), "showWV")) {
                    // Shown for a long duration, centred horizontally and raised 60 dp from the
                    // bottom edge.
                    Toast toast = Toast.makeText(mActivity, toastMessage, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DimenUtils.dp2px(mActivity, 60));
                    toast.show();
                }
            }
            // Cleared whether or not the toast was shown, so each setMessage yields at most one
            // toast.
            toastMessage = null;
        }
    }

    /**
     * 重写该方法，延迟显示动画。
     */
    @Override
    protected void showDA() {
        // super.showDA runs first; only the display of the animation dialog is deferred here.
        super.showDA();
        if (ActivityUtils.isActivityGone(mActivity)) {
            return;
        }
        // Repeated calls within the delay post nothing new, so at most one showLoading is pending.
        if (!showScheduled) {
            showScheduled = true;
            handler.postDelayed(this::showLoading, 500);
        }
    }

    /**
     * 重写该方法，通过反射将父类的mTDDialog设为不可取消。
     */
    @Override
    protected void verifyInner() {
        super.verifyInner();
        try {
            // Read after super.verifyInner so the field holds whatever the superclass set during
            // verification. Any reflection failure is swallowed, and the dialog's cancelability
            // then stays as it was.
            Field field = getClass().getSuperclass().getDeclaredField("mTDDialog");
            field.setAccessible(true);
            Object value = field.get(this);
            // A null field, or a value of another type, is skipped.
            Dialog dialog = value instanceof TDDialog ? (TDDialog) value : null;
            if (dialog != null) {
                dialog.setCancelable(false);
            }
        } catch (Throwable ignored) {
        }
    }
}
