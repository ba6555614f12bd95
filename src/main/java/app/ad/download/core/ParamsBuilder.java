package app.ad.download.core;

/**
 * The ad details a download task carries as its extra string.
 */
public class ParamsBuilder {

    public static String build(String id, boolean isAd, String logExtra, String modelType) {
        return AdEventReporter.json("id", id, "is_ad", isAd, "log_extra", logExtra, "model_type", modelType).toString();
    }
}
