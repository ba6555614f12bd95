/*
 * Declares the settings one download is built from (dialog factory, component config, listener
 * registry, HTTP client, permission helper, JSON provider, byte transformer, cancellation,
 * interceptor and URL), each given through a method that returns a DownloadConfigBuilder so calls
 * can be chained, with execute() ending the chain.
 */
package app.download.core.api.config;

import app.download.callback.ByteTransformer;
import app.download.callback.Cancellable;
import app.download.callback.DialogFactory;
import app.download.callback.HttpClient;
import app.download.callback.JsonProvider;
import app.download.callback.ListenerRegistry;
import app.download.callback.PermissionHelper;
import app.download.core.api.config.ui.DownloadInterceptor;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.downloader.downloader.ComponentConfig;

/**
 * Chained configuration; each setter returns this builder.
 */
public interface DownloadConfigBuilder {

    DownloadConfigBuilder setDialogFactory(@NonNull DialogFactory dialogFactory);

    DownloadConfigBuilder setComponentConfig(ComponentConfig componentConfig);

    DownloadConfigBuilder setListenerRegistry(@NonNull ListenerRegistry listenerRegistry);

    DownloadConfigBuilder setHttpClient(@NonNull HttpClient httpClient);

    DownloadConfigBuilder setPermissionHelper(@NonNull PermissionHelper permissionHelper);

    DownloadConfigBuilder setJsonProvider(@NonNull JsonProvider jsonProvider);

    DownloadConfigBuilder setByteTransformer(ByteTransformer byteTransformer);

    DownloadConfigBuilder setCancellable(@NonNull Cancellable cancellable);

    DownloadConfigBuilder setInterceptor(@NonNull DownloadInterceptor interceptor);

    DownloadConfigBuilder setUrl(String url);

    /**
     * Of the eleven methods, only this one returns void, so nothing can be chained after it.
     */
    void execute();
}
