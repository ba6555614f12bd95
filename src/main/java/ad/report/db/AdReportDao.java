package ad.report.db;

import adlib.sdk.ad.core.CLAd;
import app.core.base.model.AdInfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The clicked ads whose app install is awaited, one per app package (adAppBundle).
 */
public final class AdReportDao {

    private static final Gson gson = new Gson();

    private AdReportDao() {
    }

    private static SharedPreferences store() {
        return CLAd.config.getApplication().getSharedPreferences("ad_report", Context.MODE_PRIVATE);
    }

    public static List<AdInfo> queryAll() {
        List<AdInfo> adInfos = new ArrayList<>();
        for (Object json : store().getAll().values()) {
            adInfos.add(gson.fromJson((String) json, AdInfo.class));
        }
        return adInfos;
    }

    public static AdInfo queryByPackage(String packageName) {
        String json = store().getString(packageName, null);
        return json == null ? null : gson.fromJson(json, AdInfo.class);
    }

    public static void insert(AdInfo adInfo) {
        store().edit().putString(adInfo.getAdAppBundle(), gson.toJson(adInfo)).apply();
    }

    public static void update(AdInfo adInfo) {
        insert(adInfo);
    }

    public static void deleteByPackage(String packageName) {
        store().edit().remove(packageName).apply();
    }
}
