/*
 * Gives BaseActivity the main layout id, and in init sets the screen title to the app name.
 */
package com.tormeren.gameshell;

import com.tormeren.gameshell.activity.BaseActivity;
import com.fdsed.tizdzz.R;

/**
 * The launcher screen.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        setTitle(getString(R.string.app_name));
    }
}
