package com.ss.android.downloadlib.addownload.compliance;

import app.download.model.AdDownloadModel;

/**
 * Decides whether an ad shows its app information before the download starts, and keeps that
 * information for the compliance screens.
 */
public class OooO0O0 {
    private static final OooO0O0 INSTANCE = new OooO0O0();

    public static OooO0O0 OooO00o() {
        return INSTANCE;
    }

    /** An ad that carries app information to show. */
    public boolean OooO0o0(AdDownloadModel model) {
        return model.isAd() && AppInfoManager.fromModel(0, model) != null;
    }
}
