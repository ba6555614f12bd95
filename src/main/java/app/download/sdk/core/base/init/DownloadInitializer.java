package app.download.sdk.core.base.init;

import android.content.Context;

import downloader.ipc.adapter.DownloadFileUtils;

/**
 * Hands the application context to the engine's helpers once it is known.
 */
public class DownloadInitializer {

    private static final DownloadInitializer INSTANCE = new DownloadInitializer();

    public static DownloadInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * Forwards the context as given, so pass the application context.
     */
    public void init(Context context) {
        DownloadFileUtils.initWithContext(context);
    }
}
