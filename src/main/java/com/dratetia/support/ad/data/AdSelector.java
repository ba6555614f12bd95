/*
 * Turns the SDK responses held in an AdInfo into ad items by offering each response to strategies
 * that are loaded once from StrategyRegistry in the constructor. The strategies are tried in that
 * order, and the first one that returns a non-null item wins.
 */
package com.dratetia.support.ad.data;

import adsupport.sdk.strategy.provider.registry.StrategyRegistry;

import com.dratetia.support.ad.model.AdInfo;
import com.dratetia.support.ad.model.SdkResponse;

import java.util.ArrayList;
import java.util.List;

public final class AdSelector {

    private final List<AdStrategy> strategies = new ArrayList<>();

    public AdSelector() {
        strategies.addAll(StrategyRegistry.getDefaultStrategies());
    }

    public final List<AdItem> selectAds(String id, AdInfo adInfo) {
        List<SdkResponse> currentResponses = adInfo.getSdkResponse2();
        // A lone sdkResponse is moved into a fresh sdkResponse2 list when that list is null or
        // empty, so both shapes go through the loop below.
        if (currentResponses == null || currentResponses.isEmpty()) {
            adInfo.setSdkResponse2(new ArrayList<>());
            SdkResponse sdkResponse = adInfo.getSdkResponse();
            if (sdkResponse != null) {
                List<SdkResponse> sdkResponse2 = adInfo.getSdkResponse2();
                if (sdkResponse2 != null) {
                    sdkResponse2.add(sdkResponse);
                }
            }
        }
        List<SdkResponse> responses = adInfo.getSdkResponse2();
        List<AdItem> result = new ArrayList<>();
        // With neither response present, strategies see adInfo unchanged and at most one item is
        // returned.
        if (responses == null || responses.isEmpty()) {
            for (AdStrategy strategy : strategies) {
                AdItem item = strategy.createAdItem(id, adInfo);
                if (item != null) {
                    result.add(item);
                    break;
                }
            }
            return result;
        }
        if (responses != null) {
            for (SdkResponse response : responses) {
                // Mutates adInfo so each strategy sees the current response, and afterwards adInfo
                // holds the last one. Example: strategy A declines response 1 and B accepts it,
                // then A accepts response 2, giving [B's item, A's item].
                adInfo.setSdkResponse(response);
                for (AdStrategy strategy : strategies) {
                    AdItem item = strategy.createAdItem(id, adInfo);
                    if (item != null) {
                        result.add(item);
                        break;
                    }
                }
            }
        }
        return result;
    }
}
