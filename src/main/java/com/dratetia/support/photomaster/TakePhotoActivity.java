/*
 * Base screen for taking photos; it creates an empty options builder and maps status-bar light
 * mode onto BaseActivity's setStatusBarColor.
 */
package com.dratetia.support.photomaster;

import android.view.Window;

import common.base.ui.core.BaseActivity;

/**
 * The base of screens that take photos.
 */
public class TakePhotoActivity extends BaseActivity {

    protected CLPMTakePhotoOptions.Builder createTakePhotoOptions() {
        return new CLPMTakePhotoOptions.Builder();
    }

    public void setStatusBarLightMode(Window window, boolean light) {
        setStatusBarColor(window, light);
    }
}
