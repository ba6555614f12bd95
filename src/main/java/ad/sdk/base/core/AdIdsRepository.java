package ad.sdk.base.core;

import ad.sdk.base.core.request.AdRequestCallback;
import ad.sdk.base.core.request.AdRequestType;
import app.net.http.client.ApiClient;
import vendor.support.common.network.ApiHost;

import android.os.Handler;
import android.os.Looper;

import com.dratetia.support.ad.data.AdItem;
import com.dratetia.support.ad.data.AdItemImpl;
import com.dratetia.support.ad.data.AdSelector;
import com.dratetia.support.ad.model.AdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Fetches the ad config of ad ids from the ad server and turns it into ad items.
 */
public final class AdIdsRepository {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdIdsRepository() {
    }

    @ApiHost(releaseUrl = "https://ad-config.app.example/")
    public interface AdIdsApi {
        /** The ad config of each id, by id. */
        @GET("ad/ids")
        Call<Map<String, AdInfo>> adInfos(@Query("ids") String ids);
    }

    /**
     * Answers on the main thread with the items of all ids, in id order. With mixed, several items
     * come as one group item whose children are tried in turn.
     */
    public static void requestAds(String[] ids, AdRequestCallback callback, AdRequestType type, boolean mixed) {
        ApiClient.create(AdIdsApi.class).adInfos(String.join(",", ids)).enqueue(new Callback<Map<String, AdInfo>>() {
            @Override
            public void onResponse(Call<Map<String, AdInfo>> call, Response<Map<String, AdInfo>> response) {
                Map<String, AdInfo> adInfos = response.body();
                if (!response.isSuccessful() || adInfos == null) {
                    mainHandler.post(() -> callback.onFailure(ids, "HTTP " + response.code(), null));
                    return;
                }
                List<AdItem> items = new ArrayList<>();
                AdSelector selector = new AdSelector();
                for (String id : ids) {
                    AdInfo adInfo = adInfos.get(id);
                    if (adInfo != null) {
                        items.addAll(selector.selectAds(id, adInfo));
                    }
                }
                mainHandler.post(() -> {
                    if (items.isEmpty()) {
                        callback.onNoAd();
                    } else {
                        callback.onSuccess(mixed && items.size() > 1
                                ? Collections.singletonList(new AdItemImpl(items)) : items);
                    }
                });
            }

            @Override
            public void onFailure(Call<Map<String, AdInfo>> call, Throwable error) {
                mainHandler.post(() -> callback.onFailure(ids, error.getMessage(), error));
            }
        });
    }
}
