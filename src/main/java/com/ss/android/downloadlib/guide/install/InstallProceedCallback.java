package com.ss.android.downloadlib.guide.install;

/**
 * Called when an install prompt or guide is done and the install may go on.
 */
public interface InstallProceedCallback {
    /**
     * TTDelegateActivity calls this only when the user agrees or when no dialog can be shown.
     */
    void proceed();
}
