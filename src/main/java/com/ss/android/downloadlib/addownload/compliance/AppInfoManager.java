package com.ss.android.downloadlib.addownload.compliance;

import app.download.controller.support.config.AppInfoData.AppInfoEntry;
import app.download.model.AdDownloadModel;

import android.util.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app information of the ads whose compliance screens are shown, by info id.
 */
public class AppInfoManager {
    private static final AppInfoManager INSTANCE = new AppInfoManager();

    /**
     * Entries stay until overwritten by a put with the same id; this class has no removal. A null
     * entry cannot be stored.
     */
    private final Map<Long, AppInfoEntry> entries = new ConcurrentHashMap<>();

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public AppInfoEntry get(long infoId) {
        return entries.get(infoId);
    }

    public void put(long infoId, AppInfoEntry entry) {
        entries.put(infoId, entry);
    }

    /**
     * The same lookup as get: null when no entry is kept under the id.
     */
    public AppInfoEntry findAppInfo(long infoId) {
        return get(infoId);
    }

    /**
     * The entry of an ad model: its name, version and icon, with the developer, privacy policy URL
     * and permissions from "app_info" in its extras ({"developer_name", "policy_url",
     * "permissions": [{"name", "desc"}]}); null when the extras hold no "app_info".
     */
    static AppInfoEntry fromModel(long appId, AdDownloadModel model) {
        // A null extras object and a missing or non-object "app_info" both give null.
        JSONObject info = model.getExtras() == null ? null : model.getExtras().optJSONObject("app_info");
        if (info == null) {
            return null;
        }
        AppInfoEntry entry = new AppInfoEntry();
        entry.appId = appId;
        entry.appName = model.getAppName();
        entry.versionName = model.getVersionName();
        entry.iconUrl = model.getAppIcon();
        // A missing developer or policy URL stays null, not "".
        entry.developerName = info.optString("developer_name", null);
        entry.policyUrl = info.optString("policy_url", null);
        JSONArray permissions = info.optJSONArray("permissions");
        // A missing "permissions" array leaves the list empty. Items that are not objects are
        // skipped.
        for (int i = 0; permissions != null && i < permissions.length(); i++) {
            JSONObject permission = permissions.optJSONObject(i);
            if (permission != null) {
                // A missing name or desc becomes "".
                entry.permissions.add(new Pair<>(permission.optString("name"), permission.optString("desc")));
            }
        }
        return entry;
    }
}
