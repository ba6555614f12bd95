/*
 * Resolves download settings for each task by layering the task's own JSON over the global
 * settings JSON from DownloadComponentManager. Lookups try a one-entry shortcut (lastSettings),
 * then a 16-entry LRU cache keyed by task id, and build an instance from the task's DownloadInfo
 * settings string only when both miss. Typed getters read the task JSON when it holds the key and
 * the key is not listed in disabled_task_keys, and otherwise read the global JSON. getBoolean
 * reads the "bugfix" objects and their "default" fallback instead. The static flags are snapshots
 * taken by load (run from the static initializer and by reload), while globalJson is fetched fresh
 * on every read.
 */
package app.download.settings;

import downloader.ipc.adapter.LruCache;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {

    /**
     * The task's "bugfix" object. It is null when there is no task JSON or when the "bugfix" key
     * itself is disabled.
     */
    private final JSONObject bugfix;

    /**
     * The task's settings JSON. It is null for EMPTY, so every getter on EMPTY falls back to the
     * global JSON.
     */
    private final JSONObject json;

    /**
     * The task-level bugfix "default" as a tri-state. Null means unset, and getBoolean then moves
     * on to the global bugfix values.
     */
    private final Boolean defaultFlag;

    /**
     * Stamped by obtain and bind after construction, and compared by the lastSettings shortcut and
     * by remove.
     */
    private int taskId;

    /**
     * Set when disable_task_setting is 1. parse and loadFor then return EMPTY, and forJson and
     * bind ignore task JSON.
     */
    private static boolean disableTaskSetting;

    /**
     * A key whose value here is 1 is never read from task JSON; the global value is used instead.
     */
    private static JSONObject disabledKeys;

    private static JSONObject globalBugfix;

    private static Boolean globalDefault;

    /**
     * Access-ordered and capped at 16 entries. Every access synchronizes on the map itself, while
     * lastSettings is read without that lock.
     */
    private static final LruCache<Integer, AppSettings> cache = new LruCache<>(16, 16);

    /**
     * Built with null JSON, so all reads go to the global settings. It is also returned for null
     * info, disabled task settings and unparsable settings.
     */
    private static final AppSettings EMPTY = new AppSettings(null);

    /**
     * Holds the most recently returned instance and is checked before the cache so that repeated
     * lookups for the same task skip the lock.
     */
    private static AppSettings lastSettings;

    static {
        load();
    }

    /**
     * With task JSON {"bugfix":{"default":1}}, bugfix is that inner object and defaultFlag is
     * true. If disabled_task_keys marks "bugfix", both stay null.
     */
    private AppSettings(JSONObject taskJson) {
        json = taskJson;
        JSONObject taskBugfix = null;
        if (taskJson != null && !isDisabled("bugfix")) {
            taskBugfix = taskJson.optJSONObject("bugfix");
            // "default" counts only when it is present and not itself disabled. An int value of 1
            // gives true, and any other value gives false.
            defaultFlag = taskBugfix != null && taskBugfix.has("default") && !isDisabled("default")
                    ? taskBugfix.optInt("default", 0) == 1 : null;
        } else {
            defaultFlag = null;
        }
        bugfix = taskBugfix;
    }

    /**
     * Re-reads the global switches. With global {"bugfix":{"default":0,"x":1}}, globalBugfix
     * becomes that object and globalDefault becomes false; without a "default" key, globalDefault
     * is null.
     */
    public static void load() {
        JSONObject root = DownloadComponentManager.getSettingsJson();
        AppSettings.disableTaskSetting = root.optInt("disable_task_setting", 0) == 1;
        AppSettings.disabledKeys = root.optJSONObject("disabled_task_keys");
        JSONObject bugfixObj = root.optJSONObject("bugfix");
        Boolean globalDefaultFlag = bugfixObj != null && bugfixObj.has("default")
                ? bugfixObj.optInt("default", 0) == 1 : null;
        // The field is reassigned outright, so an object that setFlag created while the global
        // JSON had no bugfix object is replaced here.
        AppSettings.globalBugfix = bugfixObj;
        AppSettings.globalDefault = globalDefaultFlag;
    }

    @NonNull
    public static AppSettings get(int taskId) {
        return obtain(taskId, null);
    }

    @NonNull
    public static AppSettings of(DownloadInfo info) {
        if (info == null) {
            return EMPTY;
        }
        return obtain(info.getId(), info);
    }

    /**
     * Builds from fallback when one is given, and otherwise fetches the DownloadInfo by id through
     * loadFor.
     */
    private static AppSettings obtain(int taskId, DownloadInfo fallback) {
        AppSettings res = null;
        AppSettings last = lastSettings;
        if (last != null && last.taskId == taskId) {
            return last;
        } else {
            synchronized (cache) {
                res = cache.get(taskId);
            }
            if (res != null) {
                // On a cache hit the id is stamped again and the instance is promoted to
                // lastSettings, so the next call for this id returns at the first check.
                res.taskId = taskId;
                lastSettings = res;
                return res;
            }
            // EMPTY results are cached as well, so a task without settings is not parsed again
            // until it is removed or evicted.
            res = fallback == null ? loadFor(taskId) : parse(fallback);
            synchronized (cache) {
                cache.put(taskId, res);
            }
            res.taskId = taskId;
            lastSettings = res;
            return res;
        }
    }

    @NonNull
    public static AppSettings forJson(JSONObject json) {
        // Matching is by reference identity, not by content. The global JSON object itself is
        // never wrapped as task settings.
        if (json != null && json != globalJson() && !disableTaskSetting) {
            AppSettings last = lastSettings;
            if (last != null && last.json == json) {
                return last;
            } else {
                synchronized (cache) {
                    for (AppSettings res : cache.values()) {
                        if (res.json == json) {
                            lastSettings = res;
                            return res;
                        }
                    }
                }
                // An instance created here goes only into lastSettings, not into the cache.
                AppSettings created = new AppSettings(json);
                lastSettings = created;
                return created;
            }
        } else {
            return EMPTY;
        }
    }

    /**
     * Ties a JSON object to a task id in the cache, reusing any instance that already holds the
     * same JSON reference and creating one otherwise. The whole step runs under the cache lock.
     */
    public static void bind(int taskId, JSONObject json) {
        if (json != null && json != globalJson() && !disableTaskSetting) {
            synchronized (cache) {
                // Update last
                AppSettings res = null;
                AppSettings last = lastSettings;
                if (last != null && last.json == json) {
                    res = last;
                    res.taskId = taskId;
                } else {
                    Iterator<AppSettings> it = cache.values().iterator();
                    while (it.hasNext()) {
                        AppSettings settings = it.next();
                        if (settings.json == json) {
                            res = settings;
                            res.taskId = taskId;
                            break;
                        }
                    }
                    if (res == null) {
                        res = new AppSettings(json);
                        res.taskId = taskId;
                    }
                    lastSettings = res;
                }

                // Update cache
                cache.put(taskId, res);
            }
        }
    }

    /**
     * Writes 1 or 0 into the global bugfix object, so getBoolean returns it for every task whose
     * own bugfix object lacks both the key and "default".
     */
    public static void setFlag(String name, boolean value) {
        try {
            if (globalBugfix == null) {
                globalBugfix = new JSONObject();
            }
            globalBugfix.put(name, value ? 1 : 0);
        } catch (JSONException ignored) {

        }
    }

    /**
     * An empty settings string or any parse exception yields EMPTY; the exception is only printed.
     */
    private static AppSettings parse(DownloadInfo info) {
        if (disableTaskSetting) {
            return EMPTY;
        }
        try {
            String settingsText = info.getDownloadSettingsString();
            if (!TextUtils.isEmpty(settingsText)) {
                JSONObject json = new JSONObject(settingsText);
                return new AppSettings(json);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return EMPTY;
    }

    /**
     * Fetched on every call, so getters always see the component's current global JSON.
     */
    @NonNull
    public static JSONObject globalJson() {
        return DownloadComponentManager.getSettingsJson();
    }

    /**
     * lastSettings is cleared only when it belongs to this task, so the next get for the id
     * rebuilds the instance from DownloadInfo.
     */
    public static void remove(int taskId) {
        AppSettings last = lastSettings;
        if (last != null && last.taskId == taskId) {
            lastSettings = null;
        }
        synchronized (cache) {
            cache.remove(taskId);
        }
    }

    @NonNull
    public static AppSettings empty() {
        return EMPTY;
    }

    /**
     * Same as empty(): the instance reads only global values.
     */
    @NonNull
    public static AppSettings getInstance() {
        return empty();
    }

    @NonNull
    public static AppSettings getGlobal() {
        return empty();
    }

    @NonNull
    public static AppSettings obtainGlobal() {
        return empty();
    }

    /**
     * Same as get(taskId), as are getSettings and obtain(int).
     */
    @NonNull
    public static AppSettings getInstance(int taskId) {
        return get(taskId);
    }

    @NonNull
    public static AppSettings getSettings(int taskId) {
        return get(taskId);
    }

    @NonNull
    public static AppSettings obtain(int taskId) {
        return get(taskId);
    }

    public static void reload() {
        load();
    }

    public static void removeInstance(int taskId) {
        remove(taskId);
    }

    /**
     * Returns EMPTY when task settings are disabled, when there is no app context, or when the
     * downloader knows no info for the id.
     */
    private static AppSettings loadFor(int id) {
        if (disableTaskSetting) {
            return EMPTY;
        }
        Context c = DownloadComponentManager.getAppContext();
        if (c == null) {
            return EMPTY;
        }
        DownloadInfo info = Downloader.getInstance(c).getDownloadInfo(id);
        if (info == null) {
            return EMPTY;
        }
        return parse(info);
    }

    public static boolean isDisabled(String key) {
        return disabledKeys != null && disabledKeys.optInt(key, 0) == 1;
    }

    /**
     * Example: with task {"k":2} and global {"k":5}, the result is 2; if disabled_task_keys is
     * {"k":1}, it is 5. A task key holding a non-number returns defaultVal without consulting the
     * global JSON.
     */
    public double getDouble(String key, double defaultVal) {
        if (json == null || !json.has(key) || isDisabled(key)) {
            return globalJson().optDouble(key, defaultVal);
        }
        return json.optDouble(key, defaultVal);
    }

    /**
     * Uses the same task-then-global rule as getDouble.
     */
    public int getInt(String key, int defaultVal) {
        if (json == null || !json.has(key) || isDisabled(key)) {
            return globalJson().optInt(key, defaultVal);
        }
        return json.optInt(key, defaultVal);
    }

    public long getLong(String key, long defaultVal) {
        if (json == null || !json.has(key) || isDisabled(key)) {
            return globalJson().optLong(key, defaultVal);
        }
        return json.optLong(key, defaultVal);
    }

    /**
     * Same rule; optString turns non-string task values into their text.
     */
    public String getString(String key, String defaultVal) {
        if (json == null || !json.has(key) || isDisabled(key)) {
            return globalJson().optString(key, defaultVal);
        }
        return json.optString(key, defaultVal);
    }

    /**
     * Looks in the bugfix objects through getBoolean, not in the top-level keys.
     */
    public boolean isFlagSet(String key) {
        return getBoolean(key, false);
    }

    /**
     * A top-level int that defaults to 0, unlike isFlagSet.
     */
    public int getIntFlag(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key) {
        return getIntFlag(key);
    }

    public int getIntOpt(String key) {
        return getIntFlag(key);
    }

    public int optInt(String key, int defaultVal) {
        return getInt(key, defaultVal);
    }

    public long optLong(String key, long defaultVal) {
        return getLong(key, defaultVal);
    }

    public String optString(String key) {
        return getStringValue(key);
    }

    public boolean isEnabled(String key) {
        return isFlagSet(key);
    }

    public boolean getBoolean(String key) {
        return isFlagSet(key);
    }

    public boolean optBoolean(String key, boolean defaultVal) {
        return getBoolean(key, defaultVal);
    }

    /**
     * Order of lookup: task bugfix key, task default, global bugfix key, global default, then
     * defaultVal. For example, task bugfix {"default":0} returns false for any missing key without
     * looking at the global values. A disabled key skips the task bugfix object entirely,
     * including its default.
     */
    public boolean getBoolean(String key, boolean defaultVal) {
        if (bugfix != null && !isDisabled(key)) {
            if (bugfix.has(key)) {
                // A value of 1 gives true and any other number gives false. A non-numeric value
                // falls back to defaultVal through the optInt default.
                return bugfix.optInt(key, defaultVal ? 1 : 0) == 1;
            }
            if (defaultFlag != null) {
                return defaultFlag;
            }
        }

        if (globalBugfix != null) {
            if (globalBugfix.has(key)) {
                return globalBugfix.optInt(key, defaultVal ? 1 : 0) == 1;
            }
            if (globalDefault != null) {
                return globalDefault;
            }
        }

        return defaultVal;
    }

    /**
     * A task key holding a non-object returns null rather than the global value; getJsonArray
     * behaves the same way for arrays.
     */
    public JSONObject getJsonObject(String key) {
        if (json == null || !json.has(key) || isDisabled(key)) {
            return globalJson().optJSONObject(key);
        }
        return json.optJSONObject(key);
    }

    /**
     * Uses an empty string as the default.
     */
    public String getStringValue(String key) {
        return getString(key, "");
    }

    public JSONArray getJsonArray(String key) {
        if (json == null || !json.has(key) || isDisabled(key)) {
            return globalJson().optJSONArray(key);
        }
        return json.optJSONArray(key);
    }


}
