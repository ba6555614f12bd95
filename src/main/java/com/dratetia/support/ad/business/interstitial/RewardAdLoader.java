package com.dratetia.support.ad.business.interstitial;

import ad.sdk.base.core.AdIdsRepository;
import ad.sdk.base.core.request.AdRequestCallback;
import ad.sdk.base.core.request.AdRequestType;
import lib.common.base.log.util.Logger;
import lib.support.utils.core.helper.ActivityUtils;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dratetia.support.ad.business.listener.RewardAdListener;
import com.dratetia.support.ad.business.reward.check.CheckResult;
import com.dratetia.support.ad.data.AdItem;
import com.dratetia.support.ad.data.AdItemImpl;
import com.dratetia.support.ad.gdt.data.GDTAdData;
import com.dratetia.support.ad.gdt.data.GDTRewardData;
import com.dratetia.support.ad.ks.data.KsAdData;
import com.dratetia.support.ad.pangolin.data.PangolinAdData;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Loads the reward video ad of a placement (its comma-separated ad ids) and shows it. The ads of a
 * group are tried in turn; the first that loads with a valid cached video is kept for the placement.
 */
public final class RewardAdLoader {

    /** The cache checks answer at once, so nothing resumes here. */
    private static final Continuation<Object> noSuspend = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
        }
    };

    private final Activity activity;
    /** Shows the loaded ad, by placement. */
    private final Map<String, Runnable> loadedAds = new HashMap<>();

    public RewardAdLoader(Activity activity) {
        this.activity = activity;
    }

    public void load(String placement, RewardAdListener listener) {
        AdIdsRepository.requestAds(placement.split(","), new AdRequestCallback() {
            @Override
            public void onNoAd() {
                listener.onLoadFailed();
            }

            @Override
            public void onSuccess(List<AdItem> ads) {
                if (ActivityUtils.isActivityGone(activity)) {
                    return;
                }
                AdItem adItem = ads.get(0);
                List<AdItem> items = adItem instanceof AdItemImpl && ((AdItemImpl) adItem).getChildren() != null
                        ? ((AdItemImpl) adItem).getChildren() : Collections.singletonList(adItem);
                loadAdAtPosition(placement, items, 0, listener);
            }

            @Override
            public void onFailure(String[] ids, String message, Throwable error) {
                listener.onError(message);
            }
        }, AdRequestType.Default, true);
    }

    /** Shows the ad loaded for the placement; does nothing when there is none. */
    public void show(String placement) {
        Runnable show = loadedAds.remove(placement);
        if (show != null) {
            show.run();
        }
    }

    private void loadAdAtPosition(String placement, List<AdItem> items, int index, RewardAdListener listener) {
        if (index >= items.size()) {
            listener.onLoadFailed();
            return;
        }
        AdItem adItem = items.get(index);
        Runnable next = () -> loadAdAtPosition(placement, items, index + 1, listener);
        if (adItem instanceof PangolinAdData) {
            requestPangolinAd(placement, (PangolinAdData) adItem, listener, next);
        } else if (adItem instanceof GDTAdData) {
            requestGdtAd(placement, (GDTAdData) adItem, listener, next);
        } else if (adItem instanceof KsAdData) {
            requestKsAd(placement, (KsAdData) adItem, listener, next);
        } else {
            next.run();
        }
    }

    /** Keeps an SDK ad whose cached video checks valid; otherwise the next ad is tried. */
    private void onSdkAdLoaded(String placement, AdItem adItem, Object rewardAd, Runnable show,
            RewardAdListener listener, Runnable next) {
        CheckResult<?> check = (CheckResult<?>) com.dratetia.support.ad.business.reward.RewardAdLoader.INSTANCE
                .loadAd(rewardAd, noSuspend);
        if (!check.isValid()) {
            Logger.warn("cached ad video invalid: " + check.getData());
            next.run();
            return;
        }
        loadedAds.put(placement, show);
        listener.onAdLoaded(adItem);
    }

    private void requestPangolinAd(String placement, PangolinAdData adData, RewardAdListener listener, Runnable next) {
        new TTAdNative(activity).loadRewardVideoAd(adData.posId(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                next.run();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        listener.onShow();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify) {
                        if (rewardVerify) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        listener.onAdClosed(adData);
                    }
                });
                onSdkAdLoaded(placement, adData, ad, () -> ad.showRewardVideoAd(activity), listener, next);
            }
        });
    }

    private void requestGdtAd(String placement, GDTAdData adData, RewardAdListener listener, Runnable next) {
        RewardVideoAD[] ad = new RewardVideoAD[1];
        ad[0] = new RewardVideoAD(activity, adData.posId(), new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                onSdkAdLoaded(placement, adData, new GDTRewardData(adData, ad[0]), () -> ad[0].showAD(activity),
                        listener, next);
            }

            @Override
            public void onADShow() {
                listener.onShow();
            }

            @Override
            public void onReward() {
                listener.onSuccess();
            }

            @Override
            public void onADClose() {
                listener.onAdClosed(adData);
            }

            @Override
            public void onError(AdError error) {
                next.run();
            }
        });
        ad[0].loadAD();
    }

    private void requestKsAd(String placement, KsAdData adData, RewardAdListener listener, Runnable next) {
        KsScene scene = new KsScene.Builder(Long.parseLong(adData.posId())).build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                next.run();
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList) {
                if (adList == null || adList.isEmpty()) {
                    next.run();
                    return;
                }
                KsRewardVideoAd ad = adList.get(0);
                ad.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onVideoPlayStart() {
                        listener.onShow();
                    }

                    @Override
                    public void onRewardVerify() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onPageDismiss() {
                        listener.onAdClosed(adData);
                    }
                });
                KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().videoSoundEnable(true).build();
                onSdkAdLoaded(placement, adData, ad, () -> ad.showRewardVideoAd(activity, config), listener, next);
            }
        });
    }
}
