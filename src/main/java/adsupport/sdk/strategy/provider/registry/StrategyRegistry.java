package adsupport.sdk.strategy.provider.registry;

import com.dratetia.support.ad.data.AdStrategy;
import com.dratetia.support.ad.gdt.data.GDTAdData;
import com.dratetia.support.ad.ks.data.KsAdData;
import com.dratetia.support.ad.model.AdInfo;
import com.dratetia.support.ad.model.SdkResponse;
import com.dratetia.support.ad.pangolin.data.PangolinAdData;

import java.util.Arrays;
import java.util.Collection;

/**
 * The ad strategies: one per ad SDK, each making that SDK's ad item from a response of its source.
 */
public final class StrategyRegistry {

    private StrategyRegistry() {
    }

    public static Collection<AdStrategy> getDefaultStrategies() {
        return Arrays.asList(
                (id, adInfo) -> of(adInfo, "gdt") ? new GDTAdData(id, adInfo.getSdkResponse().getPosId()) : null,
                (id, adInfo) -> of(adInfo, "ks") ? new KsAdData(id, adInfo.getSdkResponse().getPosId()) : null,
                (id, adInfo) -> of(adInfo, "pangolin")
                        ? new PangolinAdData(id, adInfo.getSdkResponse().getPosId()) : null);
    }

    private static boolean of(AdInfo adInfo, String source) {
        SdkResponse response = adInfo.getSdkResponse();
        return response != null && source.equals(response.getSource());
    }
}
