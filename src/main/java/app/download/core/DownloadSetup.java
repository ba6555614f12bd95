/*
 * Implements a download configuration builder in which each setter hands its collaborator to
 * ExceptionReporter and returns this, so calls can be chained. setComponentConfig also installs a
 * default notification handler when none is set, adds TaskEventListener to the chunk listeners and
 * starts the downloader with that config. execute then checks that ExceptionReporter is
 * initialized and makes DownloadLogger its error listener. It also gives AppDownloader its config,
 * event listener and install handler, reading what the setters stored.
 */
package app.download.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.download.core.api.config.DownloadConfigBuilder;
import app.download.callback.ByteTransformer;
import app.download.callback.Cancellable;
import app.download.callback.DialogFactory;
import app.download.callback.HttpClient;
import app.download.callback.JsonProvider;
import app.download.callback.ListenerRegistry;
import app.download.callback.PermissionChecker;
import app.download.callback.PermissionHelper;
import app.download.core.api.config.ui.DownloadInterceptor;
import app.download.controller.DownloadCheckUtils;
import app.download.controller.ExceptionReporter;
import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.download.sdk.settings.global.registry.SettingsRegistry;
import app.download.settings.AppSettings;

import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.DownloadStatusCallback;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.downloader.downloader.ComponentConfig;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

class DownloadSetup implements DownloadConfigBuilder {
    @Override
    public DownloadConfigBuilder setDialogFactory(@NonNull DialogFactory dialogFactory) {
        // Like the other setters, this only passes the value to ExceptionReporter and returns this
        // for chaining.
        ExceptionReporter.setDialogFactory(dialogFactory);
        return this;
    }

    @Override
    public DownloadConfigBuilder setComponentConfig(ComponentConfig componentConfig) {
        // An existing handler from getDownloadNotifier() is kept; the one below is installed only
        // when it returns null.
        if (componentConfig.getDownloadNotifier() == null) {
            componentConfig.setDownloadNotifier(new com.ss.android.socialbase.downloader.depend.DownloadTaskListener() {
                @Override
                public boolean onNotificationClick(DownloadInfo downloadInfo) {
                    // Clicks are never handled here; this always returns false.
                    return false;
                }

                // Returns false only for null info. Otherwise it cancels through the model when
                // one is found, or calls DownloadInfoFacade.getInfo and discards its result. It then
                // always cancels the download's notification and returns true.
                @Override
                public boolean onNotificationDelete(DownloadInfo downloadInfo) {
                    if (downloadInfo == null) {
                        return false;
                    }
                    NativeDownloadModel downloadModel = ModelBoxManager.getInstance().getNativeModel(downloadInfo);
                    if (downloadModel != null) {
                        DownloadCancelHandler.handleCancel(downloadModel);
                    } else {
                        DownloadInfoFacade.getInfo(ExceptionReporter.getAppContext(), downloadInfo.getPackageName());
                    }
                    com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().cancelNotification(downloadInfo.getId());
                    return true;
                }

                // With notification_opt_2 at 1 this always returns true, and
                // DownloadHandlerService is called only when the status is -2. Otherwise
                // disable_delete_dialog at 1 forces true, and any other value returns
                // shouldOpenJump's result, which is computed first either way.
                @Override
                public boolean onNotificationAction(DownloadInfo downloadInfo) {
                    // Settings are looked up by download id, so each download can carry its own
                    // flags.
                    AppSettings settings = AppSettings.get(downloadInfo.getId());
                    if (settings.getIntFlag("notification_opt_2") == 1) {
                        if (downloadInfo.getStatus() == -2) {
                            DownloadStatusCallback downloadCallback = AppDownloader.getInstance().getDownloadCallback();
                            // The callback and the per-download config are fetched anew on each
                            // call and passed along with the info.
                            com.ss.android.socialbase.downloader.depend.DownloadConfig downloadConfig = com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getAppContext()).getDownloadConfig(downloadInfo.getId());
                            DownloadHandlerService.handleClick(ExceptionReporter.getAppContext(), downloadInfo, downloadCallback, downloadConfig);
                        }
                        return true;
                    }
                    boolean shouldOpenJump = shouldOpenJump(downloadInfo);
                    if (settings.getInt("disable_delete_dialog", 0) == 1) {
                        return true;
                    }
                    return shouldOpenJump;
                }

                // True only with a permission checker and a non-empty URL that checkPermission
                // accepts. The URL comes from DownloadCheckUtils when no model exists or it is not
                // an ad, else from the ad_notification_jump_url setting.
                private boolean shouldOpenJump(DownloadInfo downloadInfo) {
                    // The helper from ExceptionReporter is used here as a PermissionChecker; when
                    // none was set, no jump URL is computed.
                    PermissionChecker permissionChecker = ExceptionReporter.getPermissionHelper();
                    if (permissionChecker != null) {
                        NativeDownloadModel downloadModel = ModelBoxManager.getInstance().getNativeModel(downloadInfo);
                        String jumpUrl = null;
                        // A model that is not an ad is treated the same as having no model.
                        if (downloadModel == null || !downloadModel.isAd()) {
                            jumpUrl = DownloadCheckUtils.getAdJumpUrl(downloadInfo);
                        } else {
                            // Ad downloads read the URL from per-download settings; the null
                            // default then fails the empty check below.
                            jumpUrl = AppSettings.get(downloadInfo.getId()).getString("ad_notification_jump_url", null);
                        }
                        // TextUtils.isEmpty treats null and empty alike, so checkPermission is
                        // never called with an empty URL.
                        if (!TextUtils.isEmpty(jumpUrl) && permissionChecker.checkPermission(ExceptionReporter.getAppContext(), jumpUrl)) {
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            });
        }
        // The listener joins the config's chunk listener list before init below, so the downloader
        // starts with it; each call to this setter adds one more.
        componentConfig.getChunkListeners().add(new TaskEventListener());
        // The notifier chosen above is part of the config passed here.
        com.ss.android.socialbase.downloader.downloader.Downloader.init(componentConfig, true);
        return this;
    }

    @Override
    public DownloadConfigBuilder setListenerRegistry(@NonNull ListenerRegistry listenerRegistry) {
        ExceptionReporter.setListenerRegistry(listenerRegistry);
        return this;
    }

    @Override
    public DownloadConfigBuilder setHttpClient(@NonNull HttpClient httpClient) {
        ExceptionReporter.setHttpClient(httpClient);
        return this;
    }

    @Override
    public DownloadConfigBuilder setPermissionHelper(@NonNull PermissionHelper permissionHelper) {
        ExceptionReporter.setPermissionHelper(permissionHelper);
        return this;
    }

    @Override
    public DownloadConfigBuilder setJsonProvider(@NonNull JsonProvider jsonProvider) {
        ExceptionReporter.setJsonProvider(jsonProvider);
        return this;
    }

    @Override
    public DownloadConfigBuilder setByteTransformer(ByteTransformer byteTransformer) {
        // Unlike most setters, this parameter has no @NonNull, so a null can be passed through to
        // ExceptionReporter.
        ExceptionReporter.setByteTransformer(byteTransformer);
        return this;
    }

    @Override
    public DownloadConfigBuilder setCancellable(@NonNull Cancellable cancellable) {
        ExceptionReporter.setCancellable(cancellable);
        SettingsRegistry.getInstance().register(new SettingsRegistry.SettingsListener() {
        });
        return this;
    }

    @Override
    public DownloadConfigBuilder setInterceptor(@NonNull DownloadInterceptor downloadInterceptor) {
        ExceptionReporter.setInterceptor(downloadInterceptor);
        return this;
    }

    @Override
    public DownloadConfigBuilder setUrl(String url) {
        ExceptionReporter.setUrl(url);
        return this;
    }

    @Override
    public void execute() {
        // An uninitialized ExceptionReporter only triggers a warning and setup continues. In a
        // debuggable build with monitoring on, however, logWarning throws a WrappedException here
        // and the rest of execute does not run.
        if (!ExceptionReporter.isInitialized()) {
            DownloadLogger.getInstance().logWarning("ttdownloader init error");
        }
        // From here on, errors raised through ErrorListener reach DownloadLogger.onError, which
        // takes the rethrow path.
        ExceptionReporter.setErrorListener(DownloadLogger.getInstance());
        // A failure while applying the downloader config is only printed, so the event listener
        // and install handler below are still set.
        try {
            AppDownloader.getInstance().setDownloadConfig(ExceptionReporter.getDownloaderConfig());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppDownloader.getInstance().setEventListener(DownloadEvents.getInstance());
        // Finished APKs go through the install chain before the installer opens.
        AppDownloader.getInstance().setInstallHandler(HandlerChain.getInstance());
        // The notification channel id is fetched on the thread pool rather than the calling
        // thread, and its result is discarded.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                com.ss.android.socialbase.appdownloader.AppInstallUtils.getNotificationChannelId(ExceptionReporter.getAppContext());
            }
        });
    }
}
