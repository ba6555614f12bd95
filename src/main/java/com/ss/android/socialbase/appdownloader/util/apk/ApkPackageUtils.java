package com.ss.android.socialbase.appdownloader.util.apk;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

public class ApkPackageUtils {

    /**
     * The package an APK file holds, or null when the file is missing or cannot be parsed.
     */
    public static PackageInfo parsePackageInfo(Context context, File file, int flags) {
        if (context == null || file == null || !file.exists()) {
            return null;
        }
        // The package manager still returns null when the file cannot be parsed as an archive.
        return context.getPackageManager().getPackageArchiveInfo(file.getPath(), flags);
    }
}
