/*
 * Saves each NativeDownloadModel as a JSON string in private shared preferences, keyed by its
 * model id, and reads them all back. Both paths need the app context from ExceptionReporter.
 * Without it, saving does nothing and loading returns an empty list.
 */
package app.download.controller;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Saves the download records as JSON in shared preferences, one entry per model id.
 */
public class NativeModelStore {
    private static final String PREFS_NAME = "sp_ad_download_event";
    private static final NativeModelStore INSTANCE = new NativeModelStore();

    public static NativeModelStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = ExceptionReporter.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveModel(NativeDownloadModel model) {
        SharedPreferences prefs = prefs();
        if (model != null && prefs != null) {
            // The key is the id, so saving a model with the same id again replaces its earlier
            // entry; apply writes in the background.
            prefs.edit().putString(String.valueOf(model.getId()), model.toJson().toString()).apply();
        }
    }

    /** The saved records; entries that do not parse are skipped. */
    public List<NativeDownloadModel> loadModels() {
        List<NativeDownloadModel> models = new ArrayList<>();
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return models;
        }
        // Each stored value is turned into a string and parsed on its own, so one broken entry is
        // reported and skipped while the rest still load.
        for (Object value : prefs.getAll().values()) {
            try {
                NativeDownloadModel model = NativeDownloadModel.fromJson(new JSONObject(String.valueOf(value)));
                if (model != null) {
                    models.add(model);
                }
            } catch (Exception e) {
                ExceptionReporter.getInstance().report(e, "NativeModelStore loadModels");
            }
        }
        return models;
    }
}
