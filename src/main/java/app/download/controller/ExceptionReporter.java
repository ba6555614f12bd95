package app.download.controller;

import app.download.callback.ByteTransformer;
import app.download.callback.Cancellable;
import app.download.callback.DialogFactory;
import app.download.callback.DownloadNotifier;
import app.download.callback.EventReceiver;
import app.download.callback.HttpClient;
import app.download.callback.JsonProvider;
import app.download.callback.ListenerRegistry;
import app.download.callback.PermissionHelper;
import app.download.callback.Validatable;
import app.download.model.AdDownloadModel;
import app.download.model.DownloadConfig;
import app.download.model.DownloadControl;
import app.download.core.api.config.ui.DownloadInterceptor;
import app.error.ErrorListener;
import lib.common.base.log.util.Logger;

import android.content.Context;

import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces;

import org.json.JSONObject;

/**
 * Static holder of what the host hands to the ad-download layer at setup (context, dialog factory,
 * permission helper, settings provider, ...), and where the layer reports errors.
 */
public class ExceptionReporter {
    /**
     * The instance only serves report(); every other member is static.
     */
    private static final ExceptionReporter INSTANCE = new ExceptionReporter();

    /**
     * Each of these is set by the host at setup and stays null until its setter runs.
     */
    private static Context appContext;
    private static DialogFactory dialogFactory;
    private static ListenerRegistry listenerRegistry;
    private static HttpClient httpClient;
    private static PermissionHelper permissionHelper;
    private static JsonProvider jsonProvider;
    private static ByteTransformer byteTransformer;
    private static Cancellable cancellable;
    private static DownloadInterceptor interceptor;
    private static String url;
    private static ErrorListener errorListener;

    /** Monitor reports (service, level 1 throwable / 2 warning / 3 failure, data) go to the log. */
    private static final Monitor monitor = new Monitor() {
        @Override
        public void report(String service, int level, JSONObject data) {
            // A null data object is printed as "null" by the string concatenation.
            Logger.warn(service + " " + level + " " + data);
        }
    };

    /** Log events (level 2 verbose, 3 debug, 6 error) go to the log. */
    private static final EventReceiver eventReceiver = new EventReceiver() {
        @Override
        public void onEvent(int level, String tag, String message, JSONObject extra) {
            // A null extra adds nothing to the line, unlike the monitor above.
            Logger.log(tag + ": " + message + (extra == null ? "" : " " + extra));
        }
    };

    /** No host starter is configured: a download start or error needs no further action. */
    private static final DownloadNotifier starter = new DownloadNotifier() {
        // Both methods do nothing, so callers always get a starter rather than null.
        @Override
        public void notifyStarted(Context context, AdDownloadModel model, DownloadControl control, DownloadConfig config) {
        }

        @Override
        public void notifyError(Context context, AdDownloadModel model, DownloadControl control, DownloadConfig config, String message, String tag) {
        }
    };

    public interface Monitor {
        void report(String service, int level, JSONObject data);
    }

    public static ExceptionReporter getInstance() {
        return INSTANCE;
    }

    /** Hands the error to the error listener set at setup, if any. */
    public void report(Throwable th, String message) {
        // Read once into a local so the null check and the call see the same listener.
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(th, message);
        }
    }

    public static void setAppContext(Context context) {
        // A null context leaves the stored one as it is.
        if (context != null) {
            // The application context is kept so this static field holds no activity; the given
            // context is the fallback when it has none.
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setDialogFactory(DialogFactory factory) {
        dialogFactory = factory;
    }

    public static DialogFactory getDialogFactory() {
        return dialogFactory;
    }

    public static void setListenerRegistry(ListenerRegistry registry) {
        listenerRegistry = registry;
    }

    public static void setHttpClient(HttpClient client) {
        httpClient = client;
    }

    public static void setPermissionHelper(PermissionHelper helper) {
        permissionHelper = helper;
    }

    public static PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    public static void setJsonProvider(JsonProvider provider) {
        jsonProvider = provider;
    }

    public static void setByteTransformer(ByteTransformer transformer) {
        byteTransformer = transformer;
    }

    public static void setCancellable(Cancellable value) {
        cancellable = value;
    }

    public static void setInterceptor(DownloadInterceptor value) {
        interceptor = value;
    }

    public static void setUrl(String value) {
        url = value;
    }

    public static void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** The settings JSON from the host's provider; empty when there is none. */
    public static JSONObject getSettings() {
        // A missing provider and a provider returning null are treated alike.
        JSONObject settings = jsonProvider == null ? null : jsonProvider.toJson();
        // The fallback is a new empty object each call, so optInt on it gives the caller's
        // default.
        return settings != null ? settings : new JSONObject();
    }

    /** No validator is configured, so any installed version of a package counts. */
    public static Validatable getValidator() {
        // Always null here, so every caller must handle null.
        return null;
    }

    public static EventReceiver getEventReceiver() {
        return eventReceiver;
    }

    public static Monitor getMonitor() {
        return monitor;
    }

    public static DownloadNotifier getStarter() {
        return starter;
    }

    /** The host gives the app downloader no configuration of its own. */
    public static AppDownloadInterfaces.Config getDownloaderConfig() {
        // Always null; callers must handle null.
        return null;
    }

    /** True once the context, dialog factory and permission helper are set. */
    public static boolean isInitialized() {
        // Only these three are checked: the HTTP client, JSON provider and the rest may still be
        // null when this is true. Setting any of the three back to null makes this false again.
        return appContext != null && dialogFactory != null && permissionHelper != null;
    }
}
