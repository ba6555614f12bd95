/*
 * Static helpers for org.json objects: a lenient long read, picking the first non-empty string,
 * shallow copy and merge of keys, and a settings-gated MIME check. copyJson and mergeAllJson both
 * build on mergeJson, so when a key appears more than once, the later source overwrites the
 * earlier one.
 */
package app.json2;

import app.download.settings.AppSettings;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 处理工具类
 */
public class JsonUtils {
    /**
     * Reads the value as a string and parses it; a null json, a missing key (optString gives "")
     * or non-integer text such as "12.5" all yield 0.
     */
    public static long getLongFromJson(JSONObject json, String key) {
        long result = 0;
        if(json != null) {
            String value = json.optString(key);
            try {
                result = Long.parseLong(value);
            }
            catch(NumberFormatException ignored) {
            }
        }

        return result;
    }

    /**
     * Returns the first argument that is neither null nor empty, e.g. (null, "", "a") gives "a";
     * returns "" when none qualifies.
     */
    public static String firstNonEmpty(String... values) {
        int count = values.length;
        int index = 0;
        while(index < count) {
            String value = values[index];
            if(TextUtils.isEmpty(value)) {
                ++index;
            }
            else {
                return value;
            }
        }

        return "";
    }

    @NonNull public static JSONObject copyJson(JSONObject source) {
        JSONObject copy = new JSONObject();
        JsonUtils.mergeJson(source, copy);
        return copy;
    }

    /**
     * Copies each top-level key into target, overwriting keys already there; nested objects are
     * put by reference, not cloned. A JSONException stops the copy partway and keeps the keys
     * already copied. Returns target, or null when target is null.
     */
    public static JSONObject mergeJson(JSONObject source, JSONObject target) {
        if(source != null) {
            if(target != null) {
                try {
                    Iterator<String> keys = source.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        target.put(key, source.get(key));
                    }
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return target;
    }

    // 仅在开关 apk_update_handler_enable 为 1 时识别补丁包类型
    public static boolean isApkPatchType(AppSettings settings, String mimeType) {
        // A null settings object gives false; equals is called on the literal, so a null mimeType
        // also gives false.
        return settings == null || settings.getInt("apk_update_handler_enable", 1) != 1 ? false : "application/ttpatch".equals(mimeType);
    }

    /**
     * Merges sources left to right, skipping null entries, so the last source with a key wins,
     * e.g. {a:1},{a:2} gives {a:2}; null or empty input yields an empty object.
     */
    @NonNull public static JSONObject mergeAllJson(JSONObject... sources) {
        JSONObject merged = new JSONObject();
        if(sources != null) {
            if(sources.length != 0) {
                int count = sources.length;
                int index = 0;
                while(index < count) {
                    JSONObject source = sources[index];
                    if(source != null) {
                        JsonUtils.mergeJson(source, merged);
                    }

                    ++index;
                }
            }
        }

        return merged;
    }
}
