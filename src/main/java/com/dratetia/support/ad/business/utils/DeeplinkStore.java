/*
 * Reads and writes one string under "deeplinkmodel" in the "ad_common_status" preferences, falling
 * back to the SDK's application context when the given context is null. A missing value reads back
 * as an empty string.
 */
package com.dratetia.support.ad.business.utils;

import adlib.sdk.ad.core.CLAd;

import android.content.Context;
import android.content.SharedPreferences;

public class DeeplinkStore {
    private static Context getContextOrDefault(Context context) {
        return context == null ? CLAd.config.getApplication() : context;
    }

    public static String getDeeplinkModel(Context context) {
        return getContextOrDefault(context).getSharedPreferences("ad_common_status", Context.MODE_PRIVATE).getString("deeplinkmodel", "");
    }

    public static void setDeeplinkModel(Context context, String deeplinkModel) {
        SharedPreferences sp = getContextOrDefault(context).getSharedPreferences("ad_common_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("deeplinkmodel", deeplinkModel);
        // apply updates the in-memory value at once and writes to disk later.
        editor.apply();
    }
}
