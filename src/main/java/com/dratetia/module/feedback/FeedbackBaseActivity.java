/*
 * A base Activity for the feedback screens that sets up the layout, a toolbar whose navigation
 * acts as back, a tips dialog, and an optional local broadcast receiver. onCreate calls
 * beforeCreate before the superclass, sets the layout from getLayoutId, and looks up the toolbar
 * in it. Subclasses opt into broadcasts by adding actions to the filter in shouldRegisterReceiver
 * and returning true. A broadcast with action receiver_finish_activity finishes the Activity, and
 * any other goes to onBroadcastReceived. onPause hides the keyboard, and pause and resume both
 * report to Analytics.
 */
package com.dratetia.module.feedback;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import analytics.core.Analytics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratetia.libraries.clui.toolbar.ClToolbar;

abstract class FeedbackBaseActivity extends common.base.ui.core.BaseActivity {

    protected com.dratetia.libraries.clui.tips.status.TipsDialog tipsDialog;

    protected ClToolbar toolbar;

    @Override
    public void setTitle(CharSequence title) {
        // The title goes only to the toolbar, so before onCreate finds it, or on a layout without
        // one, the call does nothing.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * 本地广播的管理器
     */
    protected LocalBroadcastManager broadcastManager;

    /* The broadcasts this Activity receives, filled in by the subclass. */
    private IntentFilter filter = new IntentFilter();

    protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "receiver_finish_activity")) {
                finish();
            } else {
                onBroadcastReceived(intent);
            }
        }
    };

    protected void hideKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    @SuppressLint("NewApi")
    protected final boolean isAlive() {
        // Alive means not finishing and, from API 17 where isDestroyed exists, also not destroyed.
        boolean result = isFinishing();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(result || isDestroyed());
        }
        return !result;
    }

    protected abstract int getLayoutId();

    /**
     * A hook that runs before super.onCreate and before the layout is set.
     */
    protected void beforeCreate(final Bundle savedInstanceState) {

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        beforeCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        int layoutId = getLayoutId();
        // A layout id of 0 skips setContentView, and the toolbar lookup then depends on content
        // set elsewhere.
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        // The dialog uses this Activity as its context, and onDestroy cancels it along with its
        // pending messages.
        tipsDialog = new com.dratetia.libraries.clui.tips.status.TipsDialog(this);
        toolbar = findViewById(FeedbackIds.toolbar);

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Register the receiver only if the subclass asks for it through the filter.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The subclass adds its actions to filter here, and to receive finish broadcasts it must
        // add receiver_finish_activity itself.
        if (shouldRegisterReceiver(filter)) {
            broadcastManager.registerReceiver(finishReceiver, filter);
        }

        //6.0以上设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(getWindow(), true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (null != tipsDialog) {
                tipsDialog.cancel();
            }
        } catch (Exception e) {

        }

        // Try to unregister the finish receiver.
        if (null != broadcastManager) {
            // Called whether or not shouldRegisterReceiver returned true.
            broadcastManager.unregisterReceiver(finishReceiver);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Hidden before super.onPause, using whichever view currently has focus.
        hideKeyboard();
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    /**
     * The default registers nothing; override it to add actions to the filter and return true.
     */
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        return false;
    }

    protected void onBroadcastReceived(Intent intent) {

    }

}
