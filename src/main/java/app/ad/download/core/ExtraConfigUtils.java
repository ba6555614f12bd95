package app.ad.download.core;

import app.download.model.AdDownloadModel;
import app.download.settings.AppSettings;

import org.json.JSONObject;

/**
 * An ad model's own download settings: the model's extra JSON, which also goes to its download
 * task, read through AppSettings.
 */
public class ExtraConfigUtils {

    public static AppSettings of(AdDownloadModel model) {
        return AppSettings.forJson(model == null ? null : model.getExtraJson());
    }

    public static AppSettings getSettings(AdDownloadModel model) {
        return of(model);
    }

    /** Never null. */
    public static JSONObject getDownloadSettings(AdDownloadModel model) {
        JSONObject json = model == null ? null : model.getExtraJson();
        return json != null ? json : new JSONObject();
    }

    /**
     * "download_dir_type": 0 the library default, 1 or 3 the app's external downloads directory, 2
     * or 4 its files directory (1 and 2 only without storage permission).
     */
    public static int getSaveDirType(AppSettings settings) {
        return settings.optInt("download_dir_type", 0);
    }

    /** "download_mode": 0 checks storage access before a download starts. */
    public static int getDownloadMode(AdDownloadModel model) {
        return of(model).optInt("download_mode", 0);
    }
}
