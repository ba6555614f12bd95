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

    DownloadConfigBuilder setCallback(@NonNull DialogFactory builder);

    DownloadConfigBuilder setTask(ComponentConfig downloader);

    DownloadConfigBuilder setRequest(@NonNull ListenerRegistry request);

    DownloadConfigBuilder setResponse(@NonNull HttpClient response);

    DownloadConfigBuilder setHeaders(@NonNull PermissionHelper headers);

    DownloadConfigBuilder setBody(@NonNull JsonProvider body);

    DownloadConfigBuilder setConfig(ByteTransformer config);

    DownloadConfigBuilder setHandler(@NonNull Cancellable handler);

    DownloadConfigBuilder setInterceptor(@NonNull DownloadInterceptor interceptor);

    DownloadConfigBuilder setUrl(String url);

    /**
     * Applies the values gathered by the setters, so it should be called after them.
     */
    void execute();
}
