/*
 * A dialog that shows either a custom content view with an optional message or a network-error
 * panel with a title and an error icon. Showing and delayed dismissal go through a Handler whose
 * messages 1, 2 and 3 mean dismiss, dismiss then notify the retry listener, and show. Each message
 * is ignored while the host Activity is finishing. showNetworkError shows the error panel and
 * queues a dismissal one second later, showMessage removes any queued dismissal first, and cancel
 * drops all pending messages before closing.
 */
package com.dratetia.libraries.clui.tips.status;

import common.base.ui.core.DrawableRes;
import common.base.ui.core.ThemeRes;
import common.base.ui.core.LayoutRes;
import common.base.ui.core.StyleableRes;
import common.base.ui.core.ResIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TipsDialog extends Dialog {

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the dialog, so show and
     * dismiss run on that thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            boolean hostFinishing = false;

            // Nothing is done while the host Activity is finishing. This avoids showing or
            // dismissing a window whose Activity is going away. The dialog's context is the theme
            // wrapper Dialog makes around that Activity.
            Context base = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : context;
            if (base instanceof Activity) {
                hostFinishing = ((Activity) base).isFinishing();
            }

            switch (msg.what) {
                case 1:
                    // dismiss dialog
                    if (context != null && !hostFinishing) {
                        // Any exception from dismiss is swallowed, so a failed dismissal is
                        // silently ignored.
                        try {
                            dismiss();
                        } catch (Exception e) {

                        }
                    }
                    break;

                case 2:
                    // dismiss and notify listener
                    if (context != null && !hostFinishing) {
                        try {
                            dismiss();
                        } catch (Exception e) {
                        }
                        if (null != listener) {
                            listener.onRetry();
                        }
                    }
                    break;

                case 3:
                    // show dialog
                    if (context != null && !hostFinishing) {
                        try {
                            // The isShowing check keeps repeated show requests from calling show
                            // again.
                            if (!isShowing()) {
                                show();
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;
            }
            return true;
        }
    });
    /**
     * Null until initViews sets it, which the handler checks before acting.
     */
    private Context context;
    private View errorView;

    private TextView titleText;

    private TextView messageText;

    private ImageView icon;

    private View contentView;
    private OnRetryListener listener;
    private int imageResId;

    public TipsDialog(Context context, int defStyleRes) {
        super(context, defStyleRes);

        // Reads the icons and the content layout from the tipsDialog styleable, with
        // tipsDialogStyle as the default attribute and defStyleRes as the fallback style.
        TypedArray attributes =
                getContext()
                        .obtainStyledAttributes(null, StyleableRes.tipsDialog, common.base.ui.core.AttrRes.tipsDialogStyle, defStyleRes);

        attributes.getResourceId(StyleableRes.tipsDialogIcon, DrawableRes.tipsIcon);
        imageResId =
                attributes.getResourceId(StyleableRes.tipsDialogErrorIcon, DrawableRes.tipsErrorIcon);
        // Inflated before initViews runs, which then inserts it into the content container.
        contentView =
                View.inflate(context, attributes.getResourceId(StyleableRes.tipsDialogContentLayout,
                        LayoutRes.tipsContent), null);
        attributes.recycle();

        // Must come after contentView is inflated, because initViews adds it to the layout.
        initViews();

    }

    public TipsDialog(Context context) {
        this(context, ThemeRes.tipsDialogTheme);
    }

    private void initViews() {
        setContentView(LayoutRes.tipsDialog);

        errorView = findViewById(ResIds.errorView);
        icon = findViewById(ResIds.icon);
        titleText = findViewById(ResIds.title);
        messageText = findViewById(ResIds.message);

        context = getContext();

        ViewGroup contentContainer = findViewById(ResIds.contentContainer);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Index 0 puts the custom content ahead of the container's other children, centred
        // horizontally.
        contentContainer.addView(contentView, 0, params);
    }

    public void delayDismiss() {
        // Message 1 fires after 1000 ms unless showMessage or cancel removes it first.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    public void showNetworkError() {
        // The show request is only queued, so on the handler's own thread the view changes below
        // are made before the dialog appears.
        handler.sendEmptyMessage(3);
        contentView.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        titleText.setText("网络不给力");
        icon.setImageResource(imageResId);
        delayDismiss();
    }

    public void showMessage(String message) {
        // A dismissal still queued by showNetworkError would close this message.
        handler.removeMessages(1);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        // A null or empty message hides the text view, leaving only the content view visible.
        if (TextUtils.isEmpty(message)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);
        }
        handler.sendEmptyMessage(3);
    }

    @Override
    public void cancel() {
        // A null token removes every pending show and dismiss, so none fires after the dialog is
        // cancelled.
        handler.removeCallbacksAndMessages(null);
        try {
            super.cancel();
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        // Any exception from the platform dismiss is swallowed here, for every caller.
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Called by message 2 after the dialog is dismissed, if a listener is set.
     */
    public interface OnRetryListener {
        void onRetry();
    }

}
