/*
 * Singleton that runs install handlers in a fixed order, PrepareInstallHandler and then
 * GuideInstallHandler, and runs the caller's callback after the last one. Each handler advances
 * the chain only by invoking the callback it receives, so a handler may continue later or never.
 */
package app.download.core;

import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.InstallCallback;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.InstallHandler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class HandlerChain implements InstallHandler {

    /**
     * The order is set once in the constructor, and runHandlerAt indexes into it.
     */
    private List<InstallHandler> handlers = new ArrayList<>();

    private static volatile HandlerChain instance;

    private HandlerChain() {
        handlers.add(new PrepareInstallHandler());
        handlers.add(new GuideInstallHandler());
    }

    public static HandlerChain getInstance() {
        if (instance == null) {
            synchronized (HandlerChain.class) {
                if (instance == null) {
                    instance = new HandlerChain();
                }
            }
        }
        return instance;
    }

    // 依次执行各处理器，全部完成后回调
    private void runHandlerAt(final DownloadInfo info, final int index, final InstallCallback callback) {
        final int size = handlers.size();
        // Reaching the end finishes the chain. With two handlers: index 0 runs Prepare, its
        // callback runs index 1 (Guide), and that callback reaches index 2, which equals size, so
        // the caller's callback runs. A negative index also ends the chain at once.
        if (index == size || index < 0) {
            if (callback != null) callback.run();
            return;
        }
        handlers.get(index).handleInstall(info, new InstallCallback() {
            @Override
            public void run() {
                runHandlerAt(info, index + 1, callback);
            }
        });
    }

    @Override
    public void handleInstall(DownloadInfo info, InstallCallback callback) {
        // A null info or an empty list skips every handler and continues directly.
        if (info == null || handlers.size() == 0) {
            if (callback != null) callback.run();
            return;
        }
        runHandlerAt(info, 0, callback);
    }

}
