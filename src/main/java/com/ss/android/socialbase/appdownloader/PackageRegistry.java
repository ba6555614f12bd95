/*
 * Looks up installed packages through the app context's PackageManager. getVersionCode returns
 * only the version code. getAppInfo copies the label, icon, APK path, version name, version code
 * and system flag into an AppInfo value object. On a missing package both public lookups print the
 * stack trace and return -1 or null instead of throwing.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

public final class PackageRegistry {

    /**
     * True for null, empty or whitespace-only text: " \t" is blank, while " a" returns false as
     * soon as it reaches 'a' at index 1.
     */
    private static boolean isBlank(String string) {
        if (string == null) return true;
        for (int i = 0, len = string.length(); i < len; i++) {
            if (!Character.isWhitespace(string.charAt(i)))
                return false;
        }
        return true;
    }

    public static int getVersionCode(String packageName) {
        // A blank name returns -1 without asking the package manager, the same value as a package
        // that is not installed.
        if (isBlank(packageName)) return -1;
        try {
            // Flags 0 request no extra package data; only the basic fields such as versionCode are
            // needed.
            PackageInfo packageInfo = DownloadComponentManager.getAppContext().getPackageManager().
                    getPackageInfo(packageName, 0);
            if (packageInfo != null)
                return packageInfo.versionCode;
            return -1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A plain mutable value object; its constructor assigns every field through the setters, so
     * any logic added to a setter also runs at construction.
     */
    public static class AppInfo {

        private String packageName;
        private Drawable icon;
        private String appName;
        private String path;
        private String versionName;
        private int versionCode;
        private boolean system;

        public AppInfo(String packageName, String appName, Drawable icon, String path,
                       String versionName, int versionCode, boolean isSystem) {
            this.setAppName(appName);
            this.setIcon(icon);
            this.setPackageName(packageName);
            this.setPath(path);
            this.setVersionName(versionName);
            this.setVersionCode(versionCode);
            this.setSystem(isSystem);
        }

        public void setPath(String path) {
            this.path = path;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setSystem(boolean system) {
            this.system = system;
        }

        public boolean isSystem() {
            return system;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppName() {
            return appName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getPath() {
            return path;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        @Override
        public String toString() {
            // Multi-line debug text; the icon appears through the Drawable's own toString.
            return "{\n" +
                    "  pkg name: " + getPackageName() + "\n" +
                    "  app icon: " + getIcon() + "\n" +
                    "  app name: " + getAppName() + "\n" +
                    "  app path: " + getPath() + "\n" +
                    "  app v name: " + getVersionName() + "\n" +
                    "  app v code: " + getVersionCode() + "\n" +
                    "  is system: " + isSystem() + "}";
        }

    }

    private static AppInfo getAppInfo(PackageManager pm, PackageInfo pi) {
        // A null PackageInfo yields null; otherwise the label and icon are loaded from the package
        // manager on every call.
        if (pi == null) return null;
        ApplicationInfo ai = pi.applicationInfo;
        String pkg = pi.packageName;
        String appName = ai.loadLabel(pm).toString();
        Drawable appIcon = ai.loadIcon(pm);
        String sourceDir = ai.sourceDir;
        String versionName = pi.versionName;
        int versionCode = pi.versionCode;
        boolean isSystem = true;
        // FLAG_SYSTEM has the value 1, so the masked result is 0 or 1: flags 0x1 give a system app
        // and flags 0x0 do not.
        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) isSystem = false;
        return new AppInfo(pkg, appName, appIcon, sourceDir, versionName, versionCode, isSystem);
    }

    public static AppInfo getAppInfo(String packageName) {
        // Unlike getVersionCode, this makes no blank check. A missing package prints the trace and
        // returns null, and so does a null package manager.
        try {
            PackageManager pm = DownloadComponentManager.getAppContext().getPackageManager();
            if (pm == null) return null;
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return getAppInfo(pm, pi);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
