package ad.sdk.base.core.request;

import com.dratetia.support.ad.data.AdItem;

import java.util.List;

/**
 * The answer to an ad request, on the main thread.
 */
public abstract class AdRequestCallback {

    /** The ids have no ad. */
    public abstract void onNoAd();

    public abstract void onSuccess(List<AdItem> ads);

    /** The ad config could not be fetched. */
    public abstract void onFailure(String[] ids, String message, Throwable error);
}
