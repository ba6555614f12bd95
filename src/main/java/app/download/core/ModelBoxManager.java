package app.download.core;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.download.controller.ModelBox;
import app.download.controller.NativeModelStore;
import app.download.model.AdDownloadModel;
import app.download.model.DownloadConfig;
import app.download.model.DownloadControl;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bound ad models with their config and control, by model id, and the download records
 * (NativeDownloadModel) of started downloads, which are also saved and loaded back at first use.
 */
public class ModelBoxManager {
    /**
     * Volatile is required by the double-checked lock below: without it another thread could see
     * the reference before the constructor has finished filling the maps.
     */
    private static volatile ModelBoxManager instance;

    private final Map<Long, AdDownloadModel> models = new ConcurrentHashMap<>();
    private final Map<Long, DownloadConfig> configs = new ConcurrentHashMap<>();
    private final Map<Long, DownloadControl> controls = new ConcurrentHashMap<>();
    private final Map<Long, NativeDownloadModel> nativeModels = new ConcurrentHashMap<>();

    /**
     * Runs on the thread of the first getInstance call and reads the whole store there. When two
     * saved records share an id, the one loaded later wins.
     */
    private ModelBoxManager() {
        for (NativeDownloadModel model : NativeModelStore.getInstance().loadModels()) {
            nativeModels.put(model.getId(), model);
        }
    }

    public static ModelBoxManager getInstance() {
        // Checked outside the lock so calls after creation never take it, and again inside so two
        // racing first calls build one instance and load the store once.
        if (instance == null) {
            synchronized (ModelBoxManager.class) {
                if (instance == null) {
                    instance = new ModelBoxManager();
                }
            }
        }
        return instance;
    }

    public void registerModel(AdDownloadModel model) {
        if (model != null) {
            models.put(model.getId(), model);
        }
    }

    public AdDownloadModel getAdModel(long id) {
        return models.get(id);
    }

    public void bindConfig(long id, DownloadConfig config) {
        if (config != null) {
            configs.put(id, config);
        }
    }

    public void bindControl(long id, DownloadControl control) {
        if (control != null) {
            controls.put(id, control);
        }
    }

    /** Never null; parts not bound yet are null in the box. */
    public ModelBox getModelBox(long id) {
        // A new box on every call, holding whatever is bound at this moment; later binds do not
        // reach a box already returned.
        return new ModelBox(id, models.get(id), configs.get(id), controls.get(id));
    }

    /**
     * Leaves the download record in place, so a released model's download can still be matched by
     * getNativeModel(DownloadInfo).
     */
    public void releaseModel(long id) {
        models.remove(id);
        configs.remove(id);
        controls.remove(id);
    }

    public NativeDownloadModel getNativeModel(long id) {
        return nativeModels.get(id);
    }

    /** Keeps the record under its model id and saves it. */
    public void addNativeModel(NativeDownloadModel model) {
        if (model != null) {
            nativeModels.put(model.getId(), model);
            // Saves on every call, also when the same record object is added again; that is how
            // TaskEventListener saves a changed record.
            NativeModelStore.getInstance().saveModel(model);
        }
    }

    /** The record of this download: by download id, else by download URL; null if none. */
    public NativeDownloadModel getNativeModel(DownloadInfo info) {
        if (info == null) {
            return null;
        }
        // Every record is tried by download id before any is tried by URL, so an id match always
        // wins over a URL match on another record. Map order is not defined, so when several
        // records match one pass, which one is returned is not defined either.
        for (NativeDownloadModel model : nativeModels.values()) {
            if (model.getDownloadId() == info.getId()) {
                return model;
            }
        }
        for (NativeDownloadModel model : nativeModels.values()) {
            // A record with an empty URL never matches by URL, and neither does a download whose
            // URL is null.
            if (!TextUtils.isEmpty(model.getDownloadUrl()) && model.getDownloadUrl().equals(info.getUrl())) {
                return model;
            }
        }
        return null;
    }
}
