/*
 * Base activity that runs a fixed creation sequence for its subclasses. The sequence is
 * beforeCreate, inflating the layout from getLayoutId, building a status dialog, wiring the
 * navigationBar toolbar's back button to finish, optionally registering a local broadcast
 * receiver, then init and onAfterInit. Subclasses opt into broadcasts by filling the shared filter
 * in shouldRegisterReceiver and handle them in onIntentReceived. onDestroy cancels the dialog and
 * unregisters the receiver. Pause and resume are reported to Analytics, and pausing hides the soft
 * keyboard first.
 */
package com.tormeren.gameshell.activity;

import lib.support.app.base.CompatActivity;
import lib.support.utils.core.helper.ActivityUtils;
import lib.common.base.log.util.Logger;

import analytics.core.Analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormeren.gameshell.CustomApplication;
import com.tormeren.gameshell.captcha.BackPressHelper;
import com.dratetia.libraries.clui.tips.status.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.fdsed.tizdzz.R;

public abstract class BaseActivity extends CompatActivity implements View.OnClickListener {

    /**
     * 支持矢量图的显示
     */
    static {
        // Runs once when the class loads, so vector drawables referenced from resources work in
        // every subclass before any layout is inflated.
        if (!AppCompatDelegate.isCompatVectorFromResourcesEnabled()) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    /**
     * 导航栏.
     */
    protected ClToolbar toolbar;

    /**
     * 状态提示弹窗.
     */
    protected TipsDialog tipDialog;

    /**
     * Created with no explicit looper, so it posts to the looper of the thread that constructs the
     * activity.
     */
    protected final Handler handler = new Handler();

    protected LocalBroadcastManager localBroadcastManager;

    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Registered and unregistered through localBroadcastManager; it only forwards each intent to
     * the overridable onIntentReceived hook.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onIntentReceived(intent);
        }
    };

    /**
     * Returning 0 makes onCreate skip setContentView.
     */
    protected abstract int getLayoutId();

    /**
     * Last step of onCreate, after init, and the only hook that receives the saved state.
     */
    protected void onAfterInit(Bundle savedInstanceState) {
    }

    protected abstract void init();

    @Override
    public void onClick(View v) {
    }

    /**
     * 点击返回按钮.
     */
    private void onNavigationClick(View v) {
        finish();
    }

    /**
     * Called before super.onCreate, so no layout, toolbar, dialog or receiver exists yet.
     */
    protected void beforeCreate() {
    }

    protected View getFocusedView() {
        return this.getCurrentFocus();
    }

    /**
     * Does nothing when no view has focus; otherwise it hides the keyboard using the focused
     * view's window token.
     */
    protected void hideKeyBoard(){
        View focused = getFocusedView();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Handle received broadcast intent
     *
     * @param intent received broadcast intent
     */
    protected void onIntentReceived(Intent intent) {
    }

    /**
     * Whether should register receiver
     *
     * @param intentFilter intentFilter to register
     * @return return true if you want register receiver, otherwise return false
     */
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        // With the default false the filter stays empty and the receiver is never registered.
        return false;
    }

    public ClToolbar getToolbar() {
        return toolbar;
    }

    public final boolean isActivityGone() {

        return ActivityUtils.isActivityGone(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // When the helper says to finish, the activity closes through finish instead of the
        // default back handling.
        if (BackPressHelper.shouldFinish()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.beforeCreate();
        super.onCreate(savedInstanceState);

        // Logs the concrete subclass name, not BaseActivity.
        Logger.log(this.getClass().getSimpleName());

        int layoutId = this.getLayoutId();
        if (layoutId != 0) {
            this.setContentView(layoutId);
        }

        CustomApplication application = (CustomApplication) this.getApplication();

        // 初始化状态弹窗.
        tipDialog = new TipsDialog(this);

        // Looked up after setContentView; it stays null when the layout has no view with this id,
        // and setTitle then does nothing.
        toolbar = this.findViewById(R.id.navigationBar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener((View v) -> onNavigationClick(v));
        }

        // register receiver
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Subclasses fill the filter inside shouldRegisterReceiver. The receiver is registered
        // before init, so broadcasts can reach onIntentReceived before init finishes.
        if (shouldRegisterReceiver(intentFilter)) {
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }

        this.init();

        this.onAfterInit(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Exceptions from cancelling the dialog are swallowed so that the receiver is still
        // unregistered and super.onDestroy still runs.
        try {
            if (tipDialog != null) {
                tipDialog.cancel();
            }
        } catch (Exception ignored) {
        }
        if (localBroadcastManager != null) {
            // Runs whether or not shouldRegisterReceiver allowed registration.
            localBroadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Done before super.onPause and before the analytics call.
        this.hideKeyBoard();

        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    /**
     * 设置导航栏标题.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Does not call super, so the window title is left unchanged; only the toolbar title is
        // set, and only when a toolbar exists.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * 显示键盘.
     */
    public void showKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }
}
