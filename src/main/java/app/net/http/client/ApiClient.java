package app.net.http.client;

import vendor.support.common.network.ApiHost;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service of an API interface, on the host its ApiHost names.
 */
public class ApiClient {

    /**
     * A setting: when set, every API is served from this base URL instead of its release host
     * (the start and the tests point it at the local servers in stubs/).
     */
    private static volatile String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static <T> T create(Class<T> service) {
        String url = baseUrl;
        if (url == null) {
            ApiHost host = service.getAnnotation(ApiHost.class);
            url = host.releaseUrl();
        }
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks run on the main thread, as Retrofit does on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(service);
    }
}
