package app.download.core.api.config.ui;

/**
 * Marker for the host's download interceptor, kept by ExceptionReporter.
 */
public interface DownloadInterceptor {
}
