package sdk.core.lib.common.util.update;

import android.content.Context;

import app.update.statistics.JsonCallback;

import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import sdk.core.lib.common.util.concurrent.ThreadPools;

/**
 * The settings of resource-package updates: the update server's address, the channels kept on the
 * device, the HTTP client, the executor the channels update on and where update statistics go.
 */
public class StatisticsHolder {

    private final Context context;
    private final String host;
    private final List<String> channels;
    /**
     * One client per holder, shared by the check and every download.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Shared with all pipeline work; the channels update on it in parallel.
     */
    private final Executor executor = ThreadPools.defaultExecutor();
    /**
     * Not final and null until set; readers must allow for null.
     */
    private JsonCallback jsonCallback;

    /**
     * @param host     the update server's base URL, such as http://host:port
     * @param channels the channels whose local versions are checked
     */
    public StatisticsHolder(Context context, String host, List<String> channels) {
        // Only the application context is kept, so the holder keeps no activity alive.
        this.context = context.getApplicationContext();
        this.host = host;
        this.channels = channels;
    }

    public Context getContext() {
        return context;
    }

    public String getHost() {
        return host;
    }

    /** The channels whose local versions are checked. */
    public List<String> getChannels() {
        // Returned as given, not copied.
        return channels;
    }

    /** The executor the channels update on, in parallel. */
    public Executor getExecutor() {
        return executor;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /** Receives each channel's update statistics; may be null. */
    public JsonCallback getJsonCallback() {
        return jsonCallback;
    }

    public void setJsonCallback(JsonCallback jsonCallback) {
        this.jsonCallback = jsonCallback;
    }
}
