/*
 * Collects details of ads from three ad SDK objects by reading their private fields through
 * reflection, and reports each event to a server through AdReportApi. reportGdtEvent,
 * reportKsEvent and reportAdAction each gather their values with chains of field lookups that fall
 * back to "" when a link is missing, then send them as positional arguments tagged "gt", "ks" or
 * "tt". A click reported through reportAdAction is also stored in AdReportDao. cleanExpiredAds
 * then starts a main-thread loop in checkPendingInstalls that reports "Install" once the stored
 * package appears, prunes records older than 30 minutes and stops after a pass finds nothing
 * stored. firstRun is the shared flag that gates starting that loop.
 */
package com.wellenex.skin.videocache

import ad.report.api.AdReportApi
import adlib.sdk.ad.core.CLAd
import ad.report.db.AdReportDao
import app.core.base.model.AdInfo
import app.net.http.client.ApiClient

import android.os.Handler
import android.os.Looper

import com.dratetia.support.ad.business.utils.ReflectHelper
import com.dratetia.support.ad.gdt.data.GdtRewardAdStore
import com.qq.e.ads.rewardvideo.RewardVideoAD

import org.json.JSONException
import org.json.JSONObject

object AdEventReporter {
    /**
     * True when no install-check loop is scheduled: cleanExpiredAds clears it before starting one,
     * and onPendingCheckTimeout sets it back once a pass finds nothing stored.
     */
    private var firstRun = true
    /**
     * Bound to the main looper, so every delayed install check, and the DAO queries inside it,
     * runs on the main thread.
     */
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Follows b, then ao, then e on the ad object and returns e's string form; a null object or a
     * missing link gives "". reportAdAction uses this value as the package name for its install
     * checks and DAO key.
     */
    private fun getAdTitle(obj: Any?): String {
        var obj = obj
        if (obj == null) {
            return ""
        }
        obj = getFieldValue("b", obj)
        if (obj != null) {
            obj = getFieldValue("ao", obj)
            if (obj != null) {
                obj = getFieldValue("e", obj)
                if (obj != null) {
                    return obj.toString()
                }
            }
        }
        return ""
    }

    /**
     * Re-sends a stored click record under a new status, "Install" or "openApp". The arguments are
     * positional, so their order must match AdReportApi.reportAdEvent.
     */
    private fun reportAdEvent(adInfo: AdInfo, status: String) {
        ApiClient.create(AdReportApi::class.java).reportAdEvent(
            adInfo.adKey, adInfo.source,
            adInfo.siteSet, status, adInfo.type, adInfo.bundle,
            adInfo.adDisplayType.toInt(), adInfo.descAd, adInfo.material,
            adInfo.scheme, adInfo.downloadUrl, adInfo.h5Local,
            adInfo.adAppName, adInfo.adAppBundle, adInfo.adAppVersion,
            adInfo.adAppCompany, adInfo.uuid
        ).subscribe(null)
    }

    /**
     * Follows b, then m.
     */
    private fun getAdImageUrl(obj: Any?): String {
        var obj = obj
        if (obj == null) {
            return ""
        }
        obj = getFieldValue("b", obj)
        if (obj != null) {
            obj = getFieldValue("m", obj)
            if (obj != null) {
                return obj.toString()
            }
        }
        return ""
    }

    /**
     * Follows b, then e, one level shallower than getAdTitle, which reads e under b.ao.
     */
    private fun getAdSourceName(adInfo: Any?): String {
        var o = adInfo
        if (o == null) {
            return ""
        }
        o = getFieldValue("b", o)
        if (o != null) {
            val ao = getFieldValue("e", o)
            if (ao != null) {
                return ao.toString()
            }
        }
        return ""
    }

    /**
     * Follows b, then q, then reads a on q.
     */
    private fun getAdCreativeId(obj: Any?): String {
        var obj = obj
        if (obj == null) {
            return ""
        }
        obj = getFieldValue("b", obj)
        if (obj != null) {
            obj = getFieldValue("q", obj)
            if (obj != null) {
                return getFieldValue("a", obj).toString()
            }
        }
        return ""
    }

    /**
     * Follows b, then y, then reads g on y.
     */
    private fun getAdCreativeType(obj: Any?): String {
        var obj = obj
        if (obj == null) {
            return ""
        }
        obj = getFieldValue("b", obj)
        if (obj != null) {
            obj = getFieldValue("y", obj)
            if (obj != null) {
                return getFieldValue("g", obj).toString()
            }
        }
        return ""
    }

    /**
     * Follows b, then ao, then b again on ao.
     */
    private fun getAdLandingUrl(obj: Any?): String {
        var obj = obj
        if (obj == null) {
            return ""
        }
        obj = getFieldValue("b", obj)
        if (obj != null) {
            obj = getFieldValue("ao", obj)
            if (obj != null) {
                obj = getFieldValue("b", obj)
                if (obj != null) {
                    return obj.toString()
                }
            }
        }
        return ""
    }

    /**
     * Follows b, then ao, then a.
     */
    private fun getAdBrandName(adInfo: Any?): String {
        var o = adInfo
        if (o == null) {
            return ""
        }
        o = getFieldValue("b", o)
        if (o != null) {
            val ao = getFieldValue("ao", o)
            if (ao != null) {
                val c = getFieldValue("a", ao)
                if (c != null) {
                    return c.toString()
                }
            }
        }
        return ""
    }

    // Reports installs of clicked ads, drops entries older than 30 minutes and re-checks every 15 seconds.
    private fun checkPendingInstalls() {
        val adInfos = AdReportDao.queryAll()
        if (adInfos != null) {
            for (adInfo in adInfos) {
                // An entry whose package now shows as installed is reported once and removed,
                // keyed by adAppBundle.
                if (ReflectHelper.INSTANCE.isPackageInstalled(CLAd.config.application, adInfo.adAppBundle)) {
                    reportAdEvent(adInfo, "Install")
                    AdReportDao.deleteByPackage(adInfo.adAppBundle)
                }
                // time holds the click's epoch milliseconds as text. A click stored at 1,000,000
                // and checked at 2,900,000 is 1,900,000 ms old, which is over 1,800,000, so it is
                // dropped whether or not it was installed.
                if (System.currentTimeMillis() - adInfo.time.toLong() > 1800000L) {
                    AdReportDao.deleteByPackage(adInfo.adAppBundle)
                }
            }
        }
        // Clearing every pending callback before posting keeps a single chain of checks, even if
        // this method is entered twice.
        handler.removeCallbacksAndMessages(null)
        // The list passed on is the one read at the top of this pass, before the deletions above.
        // A pass that found entries therefore always schedules one more pass, and the loop ends
        // only on a pass whose query returned null or empty.
        handler.postDelayed({ onPendingCheckTimeout(adInfos) }, 15000L)
    }

    /**
     * Follows b, then ao, then f.
     */
    private fun getAdDownloadTag(obj: Any?): String {
        var obj = obj
        if (obj == null) {
            return ""
        }
        obj = getFieldValue("b", obj)
        if (obj != null) {
            obj = getFieldValue("ao", obj)
            if (obj != null) {
                obj = getFieldValue("f", obj)
                if (obj != null) {
                    return obj.toString()
                }
            }
        }
        return ""
    }

    /**
     * Runs 15 seconds after each pass. If the previous pass saw entries, it runs another pass;
     * otherwise it marks that no loop is running, so the next click can start one through
     * cleanExpiredAds.
     */
    private fun onPendingCheckTimeout(list: List<*>?) {
        if (list != null && list.isNotEmpty()) {
            checkPendingInstalls()
        } else {
            firstRun = true
        }
    }

    /**
     * Acts only while firstRun is true. It purges records older than 30 minutes as of the given
     * click time, then starts the install-check loop; calls made while a loop is running do
     * nothing.
     */
    private fun cleanExpiredAds(currentTimeMillis: Long) {
        if (firstRun) {
            firstRun = false
            val adInfos = AdReportDao.queryAll()
            if (adInfos != null) {
                for (adInfo in adInfos) {
                    if (currentTimeMillis - adInfo.time.toLong() > 1800000L) {
                        AdReportDao.deleteByPackage(adInfo.adAppBundle)
                    }
                }
            }
            checkPendingInstalls()
        }
    }

    /**
     * Searches only the fields declared on the object's immediate superclass, not further up, and
     * reads the match from obj. A missing name or an IllegalAccessException gives null.
     */
    private fun getSuperFieldValue(name: String, obj: Any): Any? {
        try {
            for (field in obj.javaClass.superclass.declaredFields) {
                if (field.name == name) {
                    field.isAccessible = true
                    return field[obj]
                }
            }
        } catch (ignored: IllegalAccessException) {
        }
        return null
    }

    /**
     * Searches only fields declared on the runtime class itself; inherited fields need
     * getSuperFieldValue or getSuperSuperFieldValue. Lookup is by exact name, so every getter here
     * depends on the SDK classes keeping these field names.
     */
    private fun getFieldValue(name: String, obj: Any): Any? {
        try {
            for (field in obj.javaClass.declaredFields) {
                if (field.name == name) {
                    field.isAccessible = true
                    return field[obj]
                }
            }
        } catch (ignored: IllegalAccessException) {
        }
        return null
    }

    /**
     * Same lookup as getSuperFieldValue, but two levels up the class hierarchy.
     */
    private fun getSuperSuperFieldValue(name: String, obj: Any): Any? {
        try {
            for (field in obj.javaClass.superclass.superclass.declaredFields) {
                if (field.name == name) {
                    field.isAccessible = true
                    return field[obj]
                }
            }
        } catch (ignored: IllegalAccessException) {
        }
        return null
    }

    /**
     * Reads L from the parent class of the reward video data object.
     */
    private fun getRewardVideoLabel(rewardVideoAD: Any?, posId: String): String {
        var o = rewardVideoAD
        if (o == null) {
            return ""
        }
        o = getRewardVideoInfo(o, posId)
        if (o != null) {
            val fieldValue = getSuperFieldValue("L", o)
            if (fieldValue != null) {
                return fieldValue.toString()
            }
        }
        return ""
    }

    /**
     * Reads j from the parent class of the reward video data object.
     */
    private fun getRewardVideoExtra(rewardVideoAD: Any?, posId: String): String {
        var o = rewardVideoAD
        if (o == null) {
            return ""
        }
        o = getRewardVideoInfo(o, posId)
        if (o != null) {
            val fieldValue = getSuperFieldValue("j", o)
            if (fieldValue != null) {
                return fieldValue.toString()
            }
        }
        return ""
    }

    // Walks the private fields of the GDT reward video ad down to its ad data object.
    private fun getRewardVideoInfo(rewardVideoAD: Any?, posId: String): Any? {
        if (rewardVideoAD == null) {
            return null
        }
        // Only a GdtRewardAdStore is handled. Any other object gives null, which makes every
        // reward-video getter return "".
        if (rewardVideoAD is GdtRewardAdStore) {
            // posId selects which loaded ad the store returns.
            val ad: RewardVideoAD? = rewardVideoAD.getRewardVideoAD(posId)
            if (ad != null) {
                val ao = getSuperSuperFieldValue("a", ad)
                if (ao != null) {
                    val ao2 = getFieldValue("a", ao)
                    if (ao2 != null) {
                        return getFieldValue("l", ao2)
                    }
                }
            }
        }
        return null
    }

    /**
     * Reads c from the parent class of the reward video data object.
     */
    private fun getRewardVideoCode(rewardVideoAD: Any?, posId: String): String {
        var o = rewardVideoAD
        if (o == null) {
            return ""
        }
        o = getRewardVideoInfo(o, posId)
        if (o != null) {
            return getSuperFieldValue("c", o).toString()
        }
        return ""
    }

    /**
     * Reads d from the parent class of the reward video data object.
     */
    private fun getRewardVideoDescription(rewardVideoAD: Any?, posId: String): String {
        var o = rewardVideoAD
        if (o == null) {
            return ""
        }
        o = getRewardVideoInfo(o, posId)
        if (o != null) {
            val fieldValue = getSuperFieldValue("d", o)
            if (fieldValue != null) {
                return fieldValue.toString()
            }
        }
        return ""
    }

    /**
     * getAdBaseInfo returns "" instead of null for some missing links, so both values are treated
     * as absent here.
     */
    private fun getAdDescription(adInfo: Any?): String {
        val adBaseInfo = getAdBaseInfo(adInfo)
        return if (adBaseInfo == null || adBaseInfo == "") "" else getFieldValue("adDescription", adBaseInfo).toString()
    }

    private fun getAppVersion(adInfo: Any?): String {
        val adBaseInfo = getAdBaseInfo(adInfo)
        return if (adBaseInfo == null || adBaseInfo == "") "" else getFieldValue(
            "appVersion",
            adBaseInfo
        ).toString()
    }

    private fun getAppDownloadUrl(adInfo: Any?): String {
        val adConversionInfo = getAdConversionInfo(adInfo)
        return if (adConversionInfo == null || adConversionInfo == "") "" else getFieldValue(
            "appDownloadUrl",
            adConversionInfo
        ).toString()
    }

    private fun getAppName(adInfo: Any?): String {
        val adBaseInfo = getAdBaseInfo(adInfo)
        return if (adBaseInfo == null || adBaseInfo == "") "" else getFieldValue(
            "appName",
            adBaseInfo
        ).toString()
    }

    /**
     * Follows c, then adConversionInfo. It returns the "" sentinel for null input or a missing c,
     * but null when c exists without adConversionInfo, so callers check both.
     */
    private fun getAdConversionInfo(adInfo: Any?): Any? {
        var o = adInfo
        if (o == null) {
            return ""
        }
        o = getFieldValue("c", o)
        return if (o != null) getFieldValue("adConversionInfo", o) else ""
    }

    /**
     * Reads coverUrl from the first material feature.
     */
    private fun getCoverUrl(adInfo: Any?): String {
        val firstMaterialFeature: Any? = getFirstMaterialFeature(adInfo)
        return if (firstMaterialFeature == null || firstMaterialFeature == "") {
            ""
        } else getFieldValue("coverUrl", firstMaterialFeature).toString()

    }

    private fun getMaterialUrl(adInfo: Any?): String {
        val firstMaterialFeature: Any? = getFirstMaterialFeature(adInfo)
        return if (firstMaterialFeature == null || firstMaterialFeature == "") {
            ""
        } else getFieldValue("materialUrl", firstMaterialFeature).toString()

    }

    /**
     * Follows c, adMaterialInfo and materialFeatureList, and returns the list's first element.
     * Null input, a missing link, an empty list, a value that is not a List, or an exception while
     * reading all give the "" sentinel.
     */
    private fun getFirstMaterialFeature(adInfo: Any?): Any? {
        var o = adInfo
        if (o == null) {
            return ""
        }
        o = getFieldValue("c", o)
        if (o != null) {
            val adMaterialInfo = getFieldValue("adMaterialInfo", o)
            if (adMaterialInfo != null) {
                try {
                    val materialFeatureList = getFieldValue("materialFeatureList", adMaterialInfo)
                    if (materialFeatureList is List<*> && materialFeatureList.isNotEmpty()) {
                        return materialFeatureList[0]
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        return ""
    }

    /**
     * Reads corporationName from c.adBaseInfo.
     */
    private fun getCorporationName(adInfo: Any?): String {
        val adBaseInfo = getAdBaseInfo(adInfo)
        return if (adBaseInfo == null || adBaseInfo == "") "" else getFieldValue(
            "corporationName",
            adBaseInfo
        ).toString()
    }

    /**
     * Follows c, then adBaseInfo, with the same "" and null results as getAdConversionInfo.
     */
    private fun getAdBaseInfo(adInfo: Any?): Any? {
        var o = adInfo
        if (o == null) {
            return ""
        }
        o = getFieldValue("c", o)
        return if (o != null) getFieldValue("adBaseInfo", o) else ""
    }

    @Throws(JSONException::class)
    fun reportGdtEvent(
        rewardVideoAD: Any?,
        reportTime: String,
        ordinal: Int,
        adid: String, reportAction: String?
    ) {
        // Each getter below repeats the reflective walk through getRewardVideoInfo for the same
        // adid.
        val rewardVideoCode = getRewardVideoCode(rewardVideoAD, adid)
        val rewardVideoLabel = getRewardVideoLabel(rewardVideoAD, adid)
        val rewardVideoSource = getRewardVideoSource(rewardVideoAD, adid)
        val rewardVideoTitle = getRewardVideoTitle(rewardVideoAD, adid)
        val rewardVideoPackage = getRewardVideoPackage(rewardVideoAD, adid)
        val rewardVideoDescription = getRewardVideoDescription(rewardVideoAD, adid)
        val rewardVideoExtra = getRewardVideoExtra(rewardVideoAD, adid)
        val corporationNameFromJson = getCorporationNameFromJson(rewardVideoAD, adid)
        // The host app's own package name, sent with every report.
        val packageName = CLAd.config.application.packageName
        // The install check runs against the package (adAppBundle).
        val resolveDownloadStatus = resolveDownloadStatus(rewardVideoSource, rewardVideoPackage)
        val downloadStatus = resolveDownloadStatus.toString()
        // The cookie is looked up per ad id from AdLogUtils.
        val cookie = AdLogUtils.getCookie()[adid]
        ApiClient.create(AdReportApi::class.java).reportAdEvent(
            cookie, "gt", adid, reportTime, downloadStatus, packageName,
            1, rewardVideoCode, rewardVideoLabel, "", rewardVideoExtra, rewardVideoDescription,
            rewardVideoTitle, rewardVideoPackage, rewardVideoSource, corporationNameFromJson, reportAction
        ).subscribe(null)
    }

    /**
     * Gathers values from the ks ad's c.adBaseInfo, c.adConversionInfo and first material feature,
     * and sends them tagged "ks".
     */
    fun reportKsEvent(
        ksFeedAd: Any?,
        reportTime: String,
        ordinal: Int,
        adid: String, reportAction: String?
    ) {
        val corporationName = getCorporationName(ksFeedAd)
        val appVersion = getAppVersion(ksFeedAd)
        val appPackageName = getAppPackageName(ksFeedAd)
        val appName = getAppName(ksFeedAd)
        val adDescription = getAdDescription(ksFeedAd)
        val coverUrl = getCoverUrl(ksFeedAd)
        val appDownloadUrl = getAppDownloadUrl(ksFeedAd)
        val materialUrl = getMaterialUrl(ksFeedAd)
        val deeplinkUrl = getDeeplinkUrl(ksFeedAd)
        val packageName = CLAd.config.application.packageName
        // Gives 3 when both package name and version are blank, otherwise 4.
        val resolveAdType = resolveAdType(ksFeedAd).toString()
        val cookie = AdLogUtils.getCookie()[adid]
        // Each reporter fills the same API method's slots with different values, and the second
        // argument names the source.
        ApiClient.create(AdReportApi::class.java).reportAdEvent(
            cookie, "ks", adid, reportTime, resolveAdType, packageName,
            1, adDescription, materialUrl, deeplinkUrl, appDownloadUrl,
            coverUrl, appName, appPackageName, appVersion, corporationName, reportAction
        ).subscribe(null)
    }

    /**
     * Follows b, then s, then reads a on s.
     */
    fun getAdAppId(adInfo: Any?): String {
        var o: Any? = adInfo
        if (o == null) {
            return ""
        }
        o = getFieldValue("b", o)
        if (o != null) {
            o = getFieldValue("s", o)
            if (o != null) {
                return getFieldValue("a", o).toString()
            }
        }
        return ""
    }

    /**
     * Sends the event tagged "tt" and, for clicks, keeps a record so that a later install or open
     * can be reported.
     */
    fun reportAdAction(
        adInfo: Any?,
        reportAction: String,
        systemId: Int,
        adid: String,
        cid: String?
    ) {
        val adLandingUrl = getAdLandingUrl(adInfo)
        val adBrandName = getAdBrandName(adInfo)
        val adTitle = getAdTitle(adInfo)
        val adDownloadTag = getAdDownloadTag(adInfo)
        val adSourceName = getAdSourceName(adInfo)
        val adCreativeId = getAdCreativeId(adInfo)
        val appAdId = getAdAppId(adInfo)
        val adCreativeType = getAdCreativeType(adInfo)
        val adImageUrl = getAdImageUrl(adInfo)
        val packageName = CLAd.config.application.packageName
        val cookie = AdLogUtils.getCookie()[adid]
        ApiClient.create(AdReportApi::class.java).reportAdEvent(
            cookie, "tt", adid,
            reportAction, systemId.toString(), packageName, 1, adImageUrl,
            adCreativeType, appAdId, adCreativeId, adSourceName,
            adDownloadTag, adTitle, adBrandName, adLandingUrl, cid
        ).subscribe(null)
        // This local shadows the adInfo parameter; from here on, adInfo is the record built from
        // the values just sent.
        val adInfo = AdInfo(
            cookie,
            "tt",
            adid,
            reportAction,
            systemId.toString(),
            packageName,
            1.toString(),
            adImageUrl,
            adCreativeType,
            appAdId,
            adCreativeId,
            adSourceName,
            adDownloadTag,
            adTitle,
            adBrandName,
            adLandingUrl,
            cid,
            ""
        )
        // Only clicks are tracked; other actions end after the report.
        if (reportAction == "click") {
            val currentTimeMillis = System.currentTimeMillis()
            // The time stamp lets the 30-minute expiry in checkPendingInstalls and cleanExpiredAds
            // age this record.
            adInfo.time = currentTimeMillis.toString()
            // The title is the package used for install checks and as the DAO key, so without it
            // nothing is stored.
            if (adTitle == null || adTitle.isBlank()) {
                return
            }
            // If the package is already installed, the click is reported as openApp right away and
            // not stored.
            if (ReflectHelper.INSTANCE.isPackageInstalled(CLAd.config.application, adTitle)) {
                reportAdEvent(adInfo, "openApp")
                cleanExpiredAds(currentTimeMillis)
            } else if (AdReportDao.queryByPackage(adTitle) == null) {
                AdReportDao.insert(adInfo)
                cleanExpiredAds(currentTimeMillis)
            } else {
                AdReportDao.update(adInfo)
                cleanExpiredAds(currentTimeMillis)
            }
        }
    }

    /**
     * Returns 4 when both arguments are non-blank and the package is not installed, and 3
     * otherwise. For example, ("x", "com.a") with com.a absent gives 4; once com.a is installed,
     * or with either argument blank, it gives 3. reportGdtEvent passes the source string as
     * adAppVersion.
     */
    fun resolveDownloadStatus(adAppVersion: String, adAppBundle: String): Int {
        return if (!adAppBundle.isBlank() && !adAppVersion.isBlank()
            && !ReflectHelper.INSTANCE.isPackageInstalled(CLAd.config.application, adAppBundle)
        ) 4 else 3
    }

    @Throws(JSONException::class)
    fun getCorporationNameFromJson(rewardVideoAD: Any?, adid: String): String {
        if (rewardVideoAD == null) {
            return ""
        }
        val rewardVideoInfo = getRewardVideoInfo(rewardVideoAD, adid)
        if (rewardVideoInfo != null) {
            val fieldValue = getSuperFieldValue("I", rewardVideoInfo)
            if (fieldValue != null) {
                // optString() gives "" for a missing key; JSONObject.NULL stringifies as "null".
                return JSONObject(fieldValue.toString()).optString("corporation_name")
            }
        }
        return ""
    }

    /**
     * Reads x from the parent class, then a on that object; a null ad or posId gives "".
     */
    fun getRewardVideoSource(rewardVideoAD: Any?, posId: String?): String {
        if (rewardVideoAD != null && posId != null) {
            val rewardVideoInfo = getRewardVideoInfo(rewardVideoAD, posId)
            if (rewardVideoInfo != null) {
                val superFieldValue = getSuperFieldValue("x", rewardVideoInfo)
                if (superFieldValue != null) {
                    return getFieldValue("a", superFieldValue).toString()
                }
            }
        }
        return ""
    }

    /**
     * Reads x from the parent class, then h on that object.
     */
    fun getRewardVideoTitle(rewardVideoAD: Any?, adid: String): String {
        var fieldValue: Any? = null
        if (rewardVideoAD == null) {
            return ""
        }
        val rewardVideoInfo: Any? = getRewardVideoInfo(rewardVideoAD, adid)
        if (rewardVideoInfo != null && (getSuperFieldValue("x", rewardVideoInfo)
                .also { fieldValue = it } != null)
        ) {
            // fieldValue is assigned inside also() in the condition, so the !! is reached only after
            // the null check above.
            return getFieldValue("h", fieldValue!!).toString()
        }
        return ""
    }

    /**
     * Reads x from the parent class, then i on that object.
     */
    fun getRewardVideoPackage(rewardVideoAD: Any?, adid: String): String {
        var fieldValue: Any? = null
        if (rewardVideoAD == null) {
            return ""
        }
        val rewardVideoInfo: Any? = getRewardVideoInfo(rewardVideoAD, adid)
        if (rewardVideoInfo != null && (getSuperFieldValue("x", rewardVideoInfo)
                .also { fieldValue = it } != null)
        ) {
            return getFieldValue("i", fieldValue!!).toString()
        }
        return ""
    }

    /**
     * A null ad gives 4. A ks ad with neither a package name nor a version gives 3; anything else
     * gives 4.
     */
    fun resolveAdType(ksFeedAd: Any?): Int {
        if (ksFeedAd == null) {
            return 4
        }
        val appPackageName = getAppPackageName(ksFeedAd)
        return if (appPackageName.isBlank() && getAppVersion(ksFeedAd).isBlank()) 3 else 4
    }

    /**
     * Wraps getAdTitle so reflection errors return null. Callers see null only on an exception,
     * and "" when the chain is broken.
     */
    fun getAdTitleSafely(obj: Any?): String? {
        var title: String? = null
        try {
            title = getAdTitle(obj)
        } catch (ignored: Exception) {
        }
        return title
    }

    /**
     * Reads appPackageName from c.adBaseInfo.
     */
    fun getAppPackageName(adInfo: Any?): String {
        val adBaseInfo = getAdBaseInfo(adInfo)
        return if (adBaseInfo == null || adBaseInfo == "") "" else getFieldValue(
            "appPackageName",
            adBaseInfo
        ).toString()
    }

    /**
     * getAdConversionInfo may return the "" sentinel; looking up deeplinkUrl on a String finds no
     * such field, so that case also ends in "". Any exception gives "" as well.
     */
    fun getDeeplinkUrl(adInfo: Any?): String {
        if (adInfo == null) {
            return ""
        }
        try {
            val adConversionInfo = getAdConversionInfo(adInfo)
            if (adConversionInfo == null) {
                return ""
            }
            val fieldValue = getFieldValue("deeplinkUrl", adConversionInfo)
            if (fieldValue == null || fieldValue == "") {
                return ""
            }
            return fieldValue.toString()
        } catch (ignored: Exception) {
            return ""
        }

    }

    /**
     * Sets the flag directly. Setting it true while a loop is pending lets the next click run
     * cleanExpiredAds again, and its checkPendingInstalls clears the pending callback before
     * posting a new one.
     */
    fun setFirstRun(enabled: Boolean) {
        firstRun = enabled
    }
}
