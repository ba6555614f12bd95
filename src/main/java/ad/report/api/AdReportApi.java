package ad.report.api;

import lib.common.base.log.util.Logger;
import vendor.support.common.network.ApiHost;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Reports ad events (shows, clicks, installs, opens) to the ad report server.
 */
@ApiHost(releaseUrl = "https://ad-report.app.example/")
public interface AdReportApi {

    @FormUrlEncoded
    @POST("ad/report")
    Call<Void> report(@FieldMap Map<String, String> fields);

    /** One report; the null fields are left out. It is sent on subscribe. */
    default Report reportAdEvent(String adKey, String source, String siteSet, String status, String type,
            String bundle, int adDisplayType, String descAd, String material, String scheme, String downloadUrl,
            String h5Local, String adAppName, String adAppBundle, String adAppVersion, String adAppCompany,
            String uuid) {
        String[] names = {"adKey", "source", "siteSet", "status", "type", "bundle", "adDisplayType", "descAd",
                "material", "scheme", "downloadUrl", "h5Local", "adAppName", "adAppBundle", "adAppVersion",
                "adAppCompany", "uuid"};
        Object[] values = {adKey, source, siteSet, status, type, bundle, adDisplayType, descAd, material, scheme,
                downloadUrl, h5Local, adAppName, adAppBundle, adAppVersion, adAppCompany, uuid};
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                fields.put(names[i], String.valueOf(values[i]));
            }
        }
        return new Report(report(fields));
    }

    final class Report {
        private final Call<Void> call;

        Report(Call<Void> call) {
            this.call = call;
        }

        /** Sends the report in the background; the observer, when not null, hears how it went. */
        public void subscribe(Callback<Void> observer) {
            call.enqueue(observer != null ? observer : new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        Logger.warn("ad report refused: HTTP " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable error) {
                    Logger.warn("ad report failed: " + error);
                }
            });
        }
    }
}
