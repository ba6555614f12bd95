/*
 * Reads a system UI version name through the hidden SystemProperties class by reflection and
 * compares it with fixed strings.
 */
package com.ss.android.socialbase.appdownloader.util;

/**
 * Reads the MIUI version of the system, if any.
 */
public class MiuiUtils {

    public static boolean isMiuiV5() {
        return "V5".equals(getMiuiVersion());
    }

    public static boolean isMiuiV6() {
        return "V6".equals(getMiuiVersion());
    }

    /**
     * Any reflection failure gives null, which matches neither version.
     */
    private static String getMiuiVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
        } catch (Throwable e) {
            return null;
        }
    }
}
