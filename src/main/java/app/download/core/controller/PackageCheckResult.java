package app.download.core.controller;

import app.download.controller.AdConfig;

/**
 * Result of checking a package on the device: not installed, installed, or installed in a version
 * below the one required.
 */
public class PackageCheckResult implements AdConfig {
    public static final int STATE_NOT_INSTALLED = 0;
    public static final int STATE_INSTALLED = 1;
    public static final int STATE_VERSION_UNSATISFIED = 2;

    /**
     * Stays STATE_NOT_INSTALLED until setState is called; versionCode stays 0.
     */
    private int state = STATE_NOT_INSTALLED;
    private int versionCode;

    public void setState(int state) {
        this.state = state;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getState() {
        return state;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /** Installed in a version that satisfies the requirement. */
    public boolean isInstalled() {
        // STATE_VERSION_UNSATISFIED counts as not installed here.
        return state == STATE_INSTALLED;
    }

    @Override
    public int getPolicy() {
        // The raw state, so the policy is 0, 1 or 2.
        return state;
    }

    @Override
    public boolean isForced() {
        // True exactly when isInstalled() is.
        return isInstalled();
    }
}
