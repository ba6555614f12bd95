/*
 * Pulls values out of objects by reading their declared fields by name through reflection,
 * following fixed chains of field names, and checks installed packages through the package
 * manager. Each step returns null when a field is missing or holds null, so a broken chain ends in
 * null or an empty string instead of an exception.
 */
package com.dratetia.support.ad.business.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class ReflectHelper {

    public static final ReflectHelper INSTANCE = new ReflectHelper();

    private ReflectHelper() {}

    /**
     * Looks only at fields declared on the object's own class, not its superclasses; setAccessible
     * lets private fields be read. An access failure is printed and gives null, the same as a
     * missing field.
     */
    private final Object getFieldValue(String fieldName, Object clsObj) {
        try {
            Field[] fields = clsObj.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (Objects.equals(field.getName(), fieldName)) {
                    field.setAccessible(true);
                    return field.get(clsObj);
                }
            }
        } catch (IllegalAccessException e) {

            e.printStackTrace();

        }
        return null;
    }

    public final String extractNestedValue(Object obj) {
        if (obj == null) return "";
        Object b = getFieldValue("b", obj);
        if (b != null) {
            Object s = getFieldValue("s", b);
            if (s != null) {
                // String.valueOf turns a null last field into the text "null" rather than an empty
                // string.
                return String.valueOf(getFieldValue("a", s));
            }
        }
        return "";
    }

    public final String getAppPackageName(Object clsObj) {
        if (clsObj == null) {
            return null;
        }
        try {
            Object b = getFieldValue("b", clsObj);
            if (b == null) {
                return null;
            }
            Object adBaseInfo = getFieldValue("adBaseInfo", b);
            if (adBaseInfo == null) {
                return null;
            }
            Object appPackageName = getFieldValue("appPackageName", adBaseInfo);
            if (appPackageName == null) {
                return null;
            }
            // Uses toString of whatever the field holds, which need not be a String.
            return appPackageName.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String getPackageNameFromJson(Object clsObj) {
        if (clsObj == null) {
            return null;
        }
        try {
            Object b = getFieldValue("b", clsObj);
            if (b == null) {
                return null;
            }
            Object af = getFieldValue("af", b);
            if (af == null) {
                return null;
            }
            // The field's text must parse as a JSON object; optString gives an empty string when
            // package_name is absent, and a parse error gives null through the catch.
            JSONObject jsonObject = new JSONObject(af.toString());
            return jsonObject.optString("package_name");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Builds the name of every installed package and checks membership; names are never null,
        // so a null packageName gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> packageList = new ArrayList<>();
        if (pinfo != null) {
            int pinfoLen = pinfo.size();
            for (int i = 0; i < pinfoLen; ++i) {
                String name = pinfo.get(i).packageName;
                Objects.requireNonNull(name, "pinfo[i].packageName");
                packageList.add(name);
            }
        }
        return packageList.contains(packageName);//检查列表里面有没有 这个应用包名
    }

}
