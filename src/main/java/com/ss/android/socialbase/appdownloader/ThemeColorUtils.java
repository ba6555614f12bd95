package com.ss.android.socialbase.appdownloader;

import com.fdsed.tizdzz.R;

/**
 * The app theme's colour resources the downloader's screens compare against.
 */
final class ThemeColorUtils {

    /**
     * Each of these returns a resource id from the app's own R class, not a colour or style value.
     */
    static int getThemeColorRes() {
        return R.color.colorPrimary;
    }

    static int getAttrPrimary() {
        return R.attr.colorPrimary;
    }

    static int getAttrSecondary() {
        return R.attr.colorAccent;
    }

    static int getThemeStyle() {
        return R.style.AppTheme;
    }
}
