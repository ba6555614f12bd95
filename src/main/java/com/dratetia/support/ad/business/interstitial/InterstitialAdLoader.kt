/*
 * Loads one interstitial ad for an Activity through whichever of three ad SDKs an AdItem belongs
 * to, then shows it on demand. requestAd splits a comma-separated id string and asks
 * AdIdsRepository for items. It either loads the first item directly or, when that item is an
 * AdItemImpl with children, tries the children in order through loadAdAtPosition and
 * dispatchAdLoad, moving on whenever one fails. Each successful SDK load stores its ad object in
 * loadedAd, which showAd reads, so showAd does nothing until a load has stored one. SDK events are
 * forwarded to the AdCallback kept in adListener.
 */
package com.dratetia.support.ad.business.interstitial

import ad.sdk.base.core.AdIdsRepository
import adlib.sdk.ad.core.CLAd
import analytics.core.Analytics
import ad.sdk.base.core.loader.fullscreen.FullScreenVideoListener
import ad.sdk.base.core.request.AdRequestCallback
import ad.sdk.base.core.request.AdRequestType
import lib.support.utils.core.helper.ActivityUtils
import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.dratetia.support.ad.business.listener.AdCallback
import com.dratetia.support.ad.data.AdItem
import com.dratetia.support.ad.data.AdItemImpl
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.ks.data.KsAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdLoader
import com.dratetia.support.ad.view.AdEvent
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsVideoPlayConfig
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError

/**
 * One instance tracks one ad at a time: loadedAd is overwritten by whichever load stores its ad
 * last, and the Activity is used both to build SDK requests and to show the result.
 */
class InterstitialAdLoader(val activity: Activity) {

    /**
     * Replaced on every requestAd call, so callbacks from an earlier request that is still running
     * report to the newest listener.
     */
    private var adListener: AdCallback? = null
    /**
     * Null until a load succeeds; typed Any so it can hold a TTFullScreenVideoAd,
     * UnifiedInterstitialAD or KsInterstitialAd, and showAd branches on its runtime type.
     */
    private var loadedAd: Any? = null
    /**
     * Set only on the KsInterstitialAd path and passed to showInterstitialAd.
     */
    private var videoConfig: KsVideoPlayConfig? = null

    /**
     * 请求广告
     */
    fun requestAd(
        adId: String?,
        adListener: AdCallback
    ) {
        this.adListener = adListener
        // A null or empty id reports onError at once, without contacting the repository.
        if (TextUtils.isEmpty(adId)) {
            this.adListener?.onError()
            Log.e("", "adId is Empty")
            return
        }
        // For example "a,b" becomes ["a","b"], and each id is passed to the repository request.
        val ids = adId?.split(",")?.toTypedArray() ?: return
        if (ids.isEmpty()) {
            this.adListener?.onError()
            Log.e("", "adId is Empty")
            return
        }
        AdIdsRepository.requestAds(
            ids,
            object : AdRequestCallback() {

                override fun onNoAd() {
                    this@InterstitialAdLoader.adListener?.onError()
                }

                override fun onSuccess(ad: List<AdItem>) {
                    // If the Activity is gone, the result is dropped and the listener gets no
                    // callback at all.
                    if (ActivityUtils.isActivityGone(activity)) return
                    // Only the first returned item is used.
                    val adItem = ad[0]
                    // Children form a fallback chain; the parent item itself is never loaded, and
                    // onError fires only after every child has failed.
                    if (adItem is AdItemImpl && adItem.children != null) {
                        adItem.children?.let { loadAdAtPosition(it, 0) }
                        return
                    }
                    // A plain item gets one attempt only: its failure goes straight to onError,
                    // with no fallback.
                    when (adItem) {
                        is PangolinAdData -> requestPangolinAd(adItem) {
                            this@InterstitialAdLoader.adListener?.onError()
                        }
                        is GDTAdData -> requestGdtAd(adItem) {
                            this@InterstitialAdLoader.adListener?.onError()
                        }
                        is KsAdData -> requestKsAd(adItem) {
                            this@InterstitialAdLoader.adListener?.onError()
                        }
                        else -> {
                            this@InterstitialAdLoader.adListener?.onError()
                        }
                    }
                }

                override fun onFailure(
                    ids: Array<String>,
                    message: String?,
                    error: Throwable?
                ) {
                    this@InterstitialAdLoader.adListener?.onError()
                }
            },
            AdRequestType.Default,
            true
        )

    }

    /**
     * 展示
     */
    fun showAd() {
        // A null loadedAd or any other type falls through, so calling this before a successful
        // load shows nothing.
        when (loadedAd) {
            is TTFullScreenVideoAd -> {
                (loadedAd as TTFullScreenVideoAd).showFullScreenVideoAd(activity)
            }
            is UnifiedInterstitialAD -> {
                (loadedAd as UnifiedInterstitialAD).show(activity)
            }
            is KsInterstitialAd -> {
                (loadedAd as KsInterstitialAd).showInterstitialAd(activity, videoConfig)
            }
        }
    }

    private fun loadAdAtPosition(
        adList: List<AdItem>,
        curIndex: Int
    ) {
        // With three children, failures at indices 0, 1 and 2 lead to index 3, which is at least
        // the size, so onError fires exactly once; an empty list errors immediately.
        if (curIndex >= adList.size) {
            adListener?.onError()
            return
        }

        val adItem = adList[curIndex]
        dispatchAdLoad(adItem) { loadAdAtPosition(adList, curIndex + 1) }
    }

    /**
     * Loads the ad with the SDK it belongs to; [next] runs when it fails or the type is unknown.
     */
    private fun dispatchAdLoad(adItem: AdItem, next: () -> Unit) {
        // Items of any other type are skipped by calling next right away.
        when (adItem) {
            is PangolinAdData -> requestPangolinAd(adItem) { next() }
            is GDTAdData -> requestGdtAd(adItem) { next() }
            is KsAdData -> requestKsAd(adItem) { next() }
            else -> next()
        }
    }

    /**
     * 广点通
     */
    private fun requestGdtAd(
        adData: GDTAdData,
        onError: () -> Unit
    ) {
        // Declared before construction so the listener can refer to it in onRenderSuccess; it is
        // assigned before loadAD, so it is set by the time callbacks arrive.
        var ad: UnifiedInterstitialAD? = null
        ad = UnifiedInterstitialAD(
            activity, adData.posId(), object : UnifiedInterstitialADListener {
                override fun onADReceive() {
                    // onLoaded comes before loadedAd is set in onRenderSuccess, so showAd called
                    // between the two does nothing.
                    adListener?.onLoaded()
                }

                override fun onVideoCached() {
                    // Tracks an analytics event whose label ends with the item id.
                    Analytics.trackEvent(
                        CLAd.config.application,
                        "ads_sdk_event",
                        "\u63d2\u5c4f_gdt_\u52a0\u8f7d\u6210\u529f_" + adData.id
                    )
                }

                override fun onADExposure() {
                    // The show is reported to adData before the listener hears onShow; clicks
                    // below follow the same order.
                    adData.reportShow(AdEvent(activity))
                    adListener?.onShow()
                }

                override fun onADOpened() {
                }

                override fun onADClicked() {
                    adData.reportClick(AdEvent(activity))
                    adListener?.onClick()
                }

                override fun onADLeftApplication() {
                }

                override fun onADClosed() {
                    adListener?.onClose()

                }

                override fun onRenderSuccess() {
                    // This is the only point where a GDT ad becomes showable.
                    loadedAd = ad
                    adListener?.onRenderSuccess()
                }

                override fun onRenderFail() {
                    // A render failure counts as a load failure, so a child chain moves on to its
                    // next item.
                    onError()
                }

                // Records the SDK error code and message together with the item id and posId
                // before falling back.
                override fun onNoAD(error: AdError?) {
                    Analytics.trackEvent(
                        CLAd.config.application,
                        "ads_sdk_event",
                        "\u63d2\u5c4f_gdt_${error?.errorCode}_${error?.errorMsg}_${adData.id}_${adData.posId()}"
                    )
                    onError()
                }
            })
        // 设置广告视频播放相关的配置（广告位）
        val videoOptionBuilder: VideoOption.Builder = VideoOption.Builder()
        // The builder is built with no settings, so the video options are the SDK defaults.
        val option = videoOptionBuilder.build()
        ad.setVideoOption(option)

        // Loading starts only after the video option is set.
        ad.loadAD()
    }

    /**
     * 快手
     */
    private fun requestKsAd(adData: KsAdData, onError: () -> Unit) {
        // posId must be numeric; toLong throws NumberFormatException otherwise.
        KsAdSDK.getLoadManager()
            .loadInterstitialAd(
                KsScene.Builder(adData.posId().toLong())
                    .build(),
                object : KsLoadManager.InterstitialAdListener {
                    override fun onError(code: Int, msg: String) {
                        Analytics.trackEvent(
                            CLAd.config.application,
                            "ads_sdk_event",
                            "\u63d2\u5c4f_ks_${code}_${msg}_${adData.id}_${adData.posId()}"
                        )
                        onError()
                    }

                    override fun onInterstitialAdLoad(adList: MutableList<KsInterstitialAd>?) {
                        // A null or empty list is treated as a failure and triggers the fallback.
                        if (adList == null || adList.isEmpty()) {
                            onError()
                            return
                        }
                        // Sound is enabled for playback; showAd reads this config.
                        videoConfig = KsVideoPlayConfig.Builder()
                            .videoSoundEnable(true)
                            .build()
                        // Only the first ad of the list is kept.
                        loadedAd = adList[0]
                        // Unlike the GDT path, onLoaded and onRenderSuccess are reported together,
                        // as soon as the ad object arrives.
                        adListener?.onLoaded()
                        adListener?.onRenderSuccess()
                        Analytics.trackEvent(
                            CLAd.config.application,
                            "ads_sdk_event",
                            "\u63d2\u5c4f_ks_\u52a0\u8f7d\u6210\u529f_" + adData.id
                        )
                        (loadedAd as KsInterstitialAd).setAdInteractionListener(object :
                            KsInterstitialAd.AdInteractionListener {
                            // The interaction listener is attached after the load callbacks, and
                            // it reports clicks and shows both to adData and to adListener.
                            override fun onAdClicked() {
                                adData.reportClick(AdEvent(activity))
                                adListener?.onClick()
                            }

                            override fun onAdShow() {
                                adData.reportShow(AdEvent(activity))
                                adListener?.onShow()
                            }

                            override fun onAdClosed() {
                                adListener?.onClose()
                            }

                            override fun onSkippedAd() {
                            }

                            override fun onPageDismiss() {
                            }

                            override fun onVideoPlayError(code: Int, extra: Int) {
                            }

                            override fun onVideoPlayEnd() {
                            }

                            override fun onVideoPlayStart() {
                            }

                        })
                    }

                    // The reported count is ignored; success is judged by onInterstitialAdLoad
                    // alone.
                    override fun onRequestResult(count: Int) {
                    }
                })
    }

    /**
     * 穿山甲
     */
    private fun requestPangolinAd(adData: PangolinAdData, onError: () -> Unit) {
        // Events are forwarded only to adListener; this path makes no reportShow or reportClick
        // calls on adData.
        PangolinAdLoader.load(activity, adData, object : FullScreenVideoListener {
            override fun onError(code: Int, message: String?) {
                // The error code and message are dropped; only the fallback runs.
                onError()
            }

            override fun onAdLoaded(ad: TTFullScreenVideoAd) {
                // As with the Ks path, the ad is showable at once, and both onLoaded and
                // onRenderSuccess are reported together.
                loadedAd = ad
                adListener?.onLoaded()
                adListener?.onRenderSuccess()
            }

            override fun onAdClick() {
                adListener?.onClick()
            }

            override fun onClose() {
                adListener?.onClose()
            }

            override fun onShow() {
                adListener?.onShow()
            }

            override fun onSkippedVideo() {
            }

            override fun onVideoComplete() {
            }
        })
    }

}
