package app.net.http.client;

import vendor.support.common.network.ApiHost;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service of an API interface, on the host its ApiHost names.
 */
public class ApiClient {

    /**
     * A setting: when set, every API is served from this base URL instead of its release host
     * (the start and the tests point it at local servers).
     */
    private static volatile String baseUrl;

    /** One client, and so one connection pool and one set of threads, for all the APIs. */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Only services created after this call use the new URL; null goes back to the release hosts.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static <T> T create(Class<T> service) {
        // Read once into a local, so a concurrent setBaseUrl cannot change it between the check
        // and its use.
        String url = baseUrl;
        if (url == null) {
            // Without a base URL, the service interface must carry ApiHost; getAnnotation returns
            // null otherwise, and the next line throws NullPointerException.
            ApiHost host = service.getAnnotation(ApiHost.class);
            url = host.releaseUrl();
        }
        // Retrofit rejects a base URL whose path does not end in "/" with
        // IllegalArgumentException.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks run on the main thread, as Retrofit does on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(service);
    }
}
