package com.ss.android.downloadlib.addownload.compliance;

import app.download.controller.ModelBox;
import app.download.controller.support.config.AppInfoData.AppInfoEntry;
import app.download.model.AdDownloadModel;

import com.ss.android.downloadlib.activity.TTDelegateActivity;

/**
 * Decides whether an ad shows its app information before the download starts, and keeps that
 * information for the compliance screens.
 */
public class ComplianceChecker {
    private static final ComplianceChecker INSTANCE = new ComplianceChecker();

    public static ComplianceChecker getInstance() {
        return INSTANCE;
    }

    /** An ad that carries app information to show. */
    public boolean hasAppInfo(AdDownloadModel model) {
        // Non-ad models are always false. The entry is built only to test and is then dropped, so
        // id 0 does not matter.
        return model.isAd() && AppInfoManager.fromModel(0, model) != null;
    }

    /** Keeps the box's app information and shows it; true when the dialog takes the click over. */
    public boolean showAppInfo(ModelBox box) {
        AppInfoEntry entry = AppInfoManager.fromModel(box.id, box.model);
        if (entry == null) {
            return false;
        }
        // The entry is stored before the activity starts, so the dialog can find it by box.id.
        AppInfoManager.getInstance().put(box.id, entry);
        TTDelegateActivity.showAppInfo(box.id);
        return true;
    }
}
