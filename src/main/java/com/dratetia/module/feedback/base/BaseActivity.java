/*
 * Common base for the feedback screens, built on the photo-taking activity. onCreate runs a
 * pre-create hook, inflates the subclass layout, wires the toolbar's back arrow and creates the
 * loading dialog, then registers a local broadcast receiver only if a subclass opts in and
 * supplies actions. Pause and resume hide the keyboard and report to analytics. onDestroy cancels
 * the dialog and unregisters the receiver.
 */
package com.dratetia.module.feedback.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratetia.libraries.clui.tips.status.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.module.feedback.FeedbackIds;
import com.dratetia.support.photomaster.CLPMTakePhotoOptions;
import com.dratetia.support.photomaster.TakePhotoActivity;

import analytics.core.Analytics;

public abstract class BaseActivity extends TakePhotoActivity {
    /** 加载框 */
    protected TipsDialog tips;
    /** 工具栏 */
    protected ClToolbar toolbar;

    /**
     * Returning 0 skips setContentView, leaving the subclass to set its content some other way.
     */
    protected abstract int getLayoutId();

    /**
     * Called before super.onCreate, so anything that must be in place before the base activity is
     * created belongs here.
     */
    protected void onPreCreate(Bundle savedInstanceState) {}

    public CLPMTakePhotoOptions.Builder getTakePhotoOptions() {
        return createTakePhotoOptions();
    }

    /**
     * isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
     */
    protected final boolean isFinishingOrDestroyed() {
        boolean result = isFinishing();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = result || isDestroyed();
        }
        return result;
    }

    /**
     * Acts only when some view has focus, because the window token is taken from that view.
     */
    protected void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    protected LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter = new IntentFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        tips = new TipsDialog(this);
        // The layout may have no toolbar, so the listener and setTitle both check it for null.
        toolbar = findViewById(FeedbackIds.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Subclasses add actions to the filter inside shouldRegisterReceiver and return true; with
        // the default false, nothing is registered.
        if (shouldRegisterReceiver(intentFilter)) {
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarLightMode(getWindow(), true);
        }
    }

    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        return false;
    }

    /**
     * The finish action reaches this receiver only if a subclass put it in the filter; every other
     * matching action goes to handleBroadcast.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "receiver_finish_activity")) {
                finish();
            } else {
                handleBroadcast(intent);
            }
        }
    };

    protected void handleBroadcast(Intent intent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception while cancelling the dialog is swallowed so teardown still reaches the
        // receiver step.
        try {
            if (tips != null) {
                tips.cancel();
            }
        } catch (Exception ignored) {
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onPause() {
        // The keyboard is hidden on every pause, before the base pause logic runs.
        hideKeyboard();
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }
}
