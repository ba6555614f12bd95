package com.dratetia.support.ad.data;

import com.dratetia.support.ad.model.AdInfo;

/**
 * Makes the ad item of an ad config's current SDK response, or null when the response is not its kind.
 */
public interface AdStrategy {

    AdItem createAdItem(String id, AdInfo adInfo);
}
