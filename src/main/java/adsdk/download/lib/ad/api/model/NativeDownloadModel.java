/*
 * Holds the mutable state of one ad-driven download, from the click through pause, failure and
 * install, and converts it three ways. A live instance is built from an ad model, an event config
 * and control flags. fromJson and toJson move it to and from a flat JSON object under fixed key
 * names, so the two methods must change together or stored records stop loading correctly.
 * toAdInfo, toConfigInfo and toShortInfo build new objects each time the DownloadRecord getters
 * ask for them. The counters and the two send-once flags are made safe for concurrent updates; the
 * other fields are plain and unsynchronized.
 */
package adsdk.download.lib.ad.api.model;

import app.download.model.AdDownloadModel;
import app.download.model.DownloadControl;
import app.download.model.DownloadConfig;
import app.json2.JsonUtils;
import app.model.AdInfoImpl;
import app.model.ConfigInfo;
import app.model.ShortInfo;
import adsdk.download.lib.api.base.link.OpenUrlPair;
import app.download.controller.ExceptionReporter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class NativeDownloadModel implements DownloadRecord {
    /**
     * Kept only in memory: toJson does not write it, so a record restored by fromJson always
     * starts unsubmitted.
     */
    private boolean submitted;
    /**
     * Defaults to true, and fromJson uses the same default when "mIsAd" is absent, so older stored
     * records without the key still load as ads.
     */
    private boolean ad = true;

    private boolean enableBackDialog = false;
    private int downloadFailedTimes = 0;
    private int clickPauseTimes = 0;
    private boolean updateDownload = false;
    private boolean patchApplyHandled = false;
    private long clickDownloadSize;
    private String downloadFinishReason;
    private boolean downloadFinished;
    private boolean downloadCompleted;
    private boolean installTriggered;
    private boolean installAfterCleanSpace;
    private boolean enableNewActivity = true;
    private boolean enablePause = true;
    protected boolean enableAh = true;
    protected boolean enableAm = true;
    private int lastFailedErrCode;
    private String lastFailedErrMsg;
    private long jumpInstallTime;
    private long cancelInstallTime;
    private int lastFailedResumeCount;
    /**
     * Both flags are final AtomicBooleans, so threads share one instance and can test-and-set
     * without locking. fromJson and toJson carry their values across a reload, which lets a
     * send-once check survive a restart.
     */
    public final AtomicBoolean hasSendInstallFinish = new AtomicBoolean(false);
    public final AtomicBoolean hasSendDownloadFailedFinally = new AtomicBoolean(false);


    /**
     * The initial value 1 matches the fallback in fromJson, so a fresh record and a stored one
     * without "funnelType" agree.
     */
    private int funnelType = 1;


    /**
     * Starts true, and fromJson also falls back to true. The live constructor replaces it with the
     * value from the control flags.
     */
    private boolean enableShowComplianceDialog = true;

    public void setEnableShowComplianceDialog(boolean enableShowComplianceDialog) {
        this.enableShowComplianceDialog = enableShowComplianceDialog;
    }

    private boolean autoDownloadOnCardShow;

    public boolean isShowingDialog() {
        return showingDialog;
    }

    public void setShowingDialog(boolean showingDialog) {
        this.showingDialog = showingDialog;
    }

    /**
     * transient keeps it out of Java serialization, and toJson does not write it either, so it
     * only tracks the dialog state of this in-memory object.
     */
    private transient boolean showingDialog;

    private int scene;

    private JSONObject extras;
    private String eventTag;
    private String eventRefer;
    private boolean v3Event;
    private boolean clickPaused;

    private int downloadId;


    private long clickDownloadTime;

    private boolean waitingDownload;

    private int modelType;
    private String appName;
    private String appIcon;
    private String mimeType;
    /**
     * -1 marks "no pause recorded". pauseTime is not written by toJson, so every restored record
     * starts at -1 again.
     */
    private long pauseTime = -1;
    private int downloadMode;
    /**
     * The field starts at 1, but fromJson reads "mDownloadStatus" with optInt's default of 0. A
     * stored object missing that key therefore loads with status 0, not 1.
     */
    private int downloadStatus = 1;
    private String openUrl;


    /**
     * Zero means "never resumed". The getter and toJson both substitute timeStamp in that case.
     */
    private long recentDownloadResumeTime;
    private long timeStamp;
    private int linkMode;
    private String webUrl;
    private boolean hasT;

    public String getDownloadFinishReason() {
        return downloadFinishReason;
    }

    public int getLastFailedErrCode() {
        return lastFailedErrCode;
    }


    private int versionCode;


    private String logExtra;

    private String versionName;

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setAutoDownloadOnCardShow(boolean autoDownloadOnCardShow) {
        this.autoDownloadOnCardShow = autoDownloadOnCardShow;
    }

    public void setEnableNewActivity(boolean enableNewActivity) {
        this.enableNewActivity = enableNewActivity;
    }

    public boolean isEnablePause() {
        return enablePause;
    }

    public void setEnablePause(boolean enablePause) {
        this.enablePause = enablePause;
    }

    public void setEnableAh(boolean enableAh) {
        this.enableAh = enableAh;
    }

    public void setEnableAm(boolean enableAm) {
        this.enableAm = enableAm;
    }

    public void setFunnelType(int funnelType) {
        this.funnelType = funnelType;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public boolean isInstallAfterCleanSpace() {
        return installAfterCleanSpace;
    }

    public void setJumpInstallTime(long jumpInstallTime) {
        this.jumpInstallTime = jumpInstallTime;
    }

    public void setCancelInstallTime(long cancelInstallTime) {
        this.cancelInstallTime = cancelInstallTime;
    }

    public boolean isDownloadCompleted() {
        return downloadCompleted;
    }

    public void setDownloadCompleted(boolean downloadCompleted) {
        this.downloadCompleted = downloadCompleted;
    }

    public boolean isInstallTriggered() {
        return installTriggered;
    }

    public void setLastFailedResumeCount(int lastFailedResumeCount) {
        this.lastFailedResumeCount = lastFailedResumeCount;
    }

    public boolean isDownloadFinished() {
        return downloadFinished;
    }


    public int getLastFailedResumeCount() {
        return lastFailedResumeCount;
    }

    public void setInstallTriggered(boolean installTriggered) {
        this.installTriggered = installTriggered;
    }

    public long getJumpInstallTime() {
        return jumpInstallTime;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public int getDownloadFailedTimes() {
        return downloadFailedTimes;
    }

    /**
     * Synchronized on this instance so that two threads incrementing at once do not lose a count.
     * The plain setter used by fromJson does not take the lock.
     */
    public synchronized void incrementDownloadFailedTimes() {
        downloadFailedTimes += 1;
    }


    /**
     * Always null in this class, as are getTrackUrls, getPayload, getCacheJson and getReplayJson.
     * Code that reads a DownloadRecord must handle a null here.
     */
    @Override
    public JSONObject getOptionalJson() {
        return null;
    }

    @Override
    public List<String> getTrackUrls() {
        return null;
    }

    public boolean isUpdateDownload() {
        return updateDownload;
    }


    private String downloadUrl;

    public synchronized void incrementClickPauseTimes() {
        clickPauseTimes += 1;
    }

    public String getMimeType() {
        return mimeType;
    }


    public boolean isPatchApplyHandled() {
        return patchApplyHandled;
    }

    public int getClickPauseTimes() {
        return clickPauseTimes;
    }

    public int getScene() {
        return scene;
    }

    @Override
    public Object getPayload() {
        return null;
    }

    public boolean isWaitingDownload() {
        return waitingDownload;
    }

    // No-op.
    public void ignoreWaitingDownload(boolean value) {

    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setDownloadFinished(boolean downloadFinished) {
        this.downloadFinished = downloadFinished;
    }

    // Falls back to the creation time when no resume time was recorded.
    public long getRecentDownloadResumeTime() {
        return recentDownloadResumeTime == 0 ? timeStamp : recentDownloadResumeTime;
    }

    private long id;
    private long extValue;
    private String packageName;

    public String getLastFailedErrMsg() {
        return lastFailedErrMsg;
    }

    public boolean isClickPaused() {
        return clickPaused;
    }

    public void setClickDownloadSize(long clickDownloadSize) {
        this.clickDownloadSize = clickDownloadSize;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getClickDownloadSize() {
        return clickDownloadSize;
    }

    public void setWaitingDownload(boolean waitingDownload) {
        this.waitingDownload = waitingDownload;
    }


    /**
     * Used only by fromJson. The field initializers still run, so flags such as ad, enablePause
     * and funnelType start from their declared defaults before any JSON is applied.
     */
    private NativeDownloadModel() {

    }

    /**
     * Restores a record saved by toJson. A null argument returns null. Otherwise the keys are read
     * in a fixed order. Missing strings come back as "" from optString, not null, and missing
     * numbers and booleans use the opt defaults shown. If any step throws, the error is reported
     * and the partly filled instance is still returned, with every later key left at its field
     * default.
     */
    public static NativeDownloadModel fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        NativeDownloadModel instance = new NativeDownloadModel();
        try {
            instance.setId(JsonUtils.getLongFromJson(object, "mId"));
            instance.setExtValue(JsonUtils.getLongFromJson(object, "mExtValue"));
            instance.setLogExtra(object.optString("mLogExtra"));
            instance.setDownloadStatus(object.optInt("mDownloadStatus"));
            instance.setPackageName(object.optString("mPackageName"));
            // The true fallback keeps older stored objects without this key treated as ads.
            instance.setAd(object.optBoolean("mIsAd", true));
            // setTimeStamp ignores values that are not positive. A missing or zero "mTimeStamp"
            // therefore leaves timeStamp at 0, and getRecentDownloadResumeTime then returns 0
            // unless a resume time was stored.
            instance.setTimeStamp(JsonUtils.getLongFromJson(object, "mTimeStamp"));
            instance.setVersionCode(object.optInt("mVersionCode"));
            instance.setVersionName(object.optString("mVersionName"));
            instance.setDownloadId(object.optInt("mDownloadId"));
            instance.setV3Event(object.optBoolean("mIsV3Event"));
            instance.setScene(object.optInt("mScene"));
            instance.setEventTag(object.optString("mEventTag"));
            instance.setEventRefer(object.optString("mEventRefer"));
            instance.setDownloadUrl(object.optString("mDownloadUrl"));
            instance.setEnableBackDialog(object.optBoolean("mEnableBackDialog"));
            // Restores the send-once flags in place. The AtomicBoolean objects are final, so they
            // are set rather than replaced.
            instance.hasSendInstallFinish.set(object.optBoolean("hasSendInstallFinish"));
            instance.hasSendDownloadFailedFinally.set(object.optBoolean("hasSendDownloadFailedFinally"));
            instance.setLastFailedErrCode(object.optInt("mLastFailedErrCode"));
            instance.setLastFailedErrMsg(object.optString("mLastFailedErrMsg"));
            instance.setOpenUrl(object.optString("mOpenUrl"));
            instance.setLinkMode(object.optInt("mLinkMode"));
            instance.setDownloadMode(object.optInt("mDownloadMode"));
            instance.setModelType(object.optInt("mModelType"));
            instance.setAppName(object.optString("mAppName"));
            instance.setAppIcon(object.optString("mAppIcon"));
            instance.setDownloadFailedTimes(object.optInt("mDownloadFailedTimes", 0));
            instance.setRecentDownloadResumeTime(JsonUtils.getLongFromJson(object, "mRecentDownloadResumeTime"));
            instance.setClickPauseTimes(object.optInt("mClickPauseTimes"));
            instance.setJumpInstallTime(JsonUtils.getLongFromJson(object, "mJumpInstallTime"));
            instance.setCancelInstallTime(JsonUtils.getLongFromJson(object, "mCancelInstallTime"));
            instance.setLastFailedResumeCount(object.optInt("mLastFailedResumeCount"));
            instance.setDownloadFinishReason(object.optString("downloadFinishReason"));
            instance.setClickDownloadSize(object.optLong("clickDownloadSize"));
            instance.setClickDownloadTime(object.optLong("clickDownloadTime"));
            instance.setUpdateDownload(object.optBoolean("mIsUpdateDownload"));
            // The MIME type is stored under "mOriginMimeType", not a key named after the field.
            // toJson writes the same key.
            instance.setMimeType(object.optString("mOriginMimeType"));
            instance.setPatchApplyHandled(object.optBoolean("mIsPatchApplyHandled"));
            instance.setInstallAfterCleanSpace(object.optBoolean("installAfterCleanSpace"));
            instance.setFunnelType(object.optInt("funnelType", 1));
            instance.setWebUrl(object.optString("webUrl"));
            instance.setEnableShowComplianceDialog(object.optBoolean("enableShowComplianceDialog", true));
            instance.setAutoDownloadOnCardShow(object.optBoolean("isAutoDownloadOnCardShow"));
            // These four flags are stored as ints. Only the value 1, or a missing key through the
            // default 1, turns a flag on. For example, 0 gives false, and so does 2.
            instance.setEnableNewActivity(object.optInt("enable_new_activity", 1) == 1);
            instance.setEnablePause(object.optInt("enable_pause", 1) == 1);
            instance.setEnableAh(object.optInt("enable_ah", 1) == 1);
            instance.setEnableAm(object.optInt("enable_am", 1) == 1);
            // optJSONObject yields null when "mExtras" is missing or is not an object. This line
            // is last, so an exception on any earlier key leaves extras null.
            instance.setExtras(object.optJSONObject("mExtras"));
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e, "NativeDownloadModel fromJson");
        }
        return instance;
    }


    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }


    public void setLastFailedErrMsg(String lastFailedErrMsg) {
        this.lastFailedErrMsg = lastFailedErrMsg;
    }

    public void setDownloadFailedTimes(int downloadFailedTimes) {
        this.downloadFailedTimes = downloadFailedTimes;
    }


    public void setUpdateDownload(boolean updateDownload) {
        this.updateDownload = updateDownload;
    }

    public void setClickPauseTimes(int clickPauseTimes) {
        this.clickPauseTimes = clickPauseTimes;
    }

    public void setRecentDownloadResumeTime(long recentDownloadResumeTime) {
        this.recentDownloadResumeTime = recentDownloadResumeTime;
    }

    public void setInstallAfterCleanSpace(boolean installAfterCleanSpace) {
        this.installAfterCleanSpace = installAfterCleanSpace;
    }


    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }


    public void setPatchApplyHandled(boolean patchApplyHandled) {
        this.patchApplyHandled = patchApplyHandled;
    }

    public void setLinkMode(int linkMode) {
        this.linkMode = linkMode;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }


    @Override
    public int getDownloadId() {
        return downloadId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastFailedErrCode(int lastFailedErrCode) {
        this.lastFailedErrCode = lastFailedErrCode;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getClickDownloadTime() {
        return clickDownloadTime;
    }

    // Non-positive values leave the current timestamp unchanged.
    public void setTimeStamp(long timeStamp) {
        if (timeStamp > 0) {
            this.timeStamp = timeStamp;
        }
    }

    public void setClickPaused(boolean clickPaused) {
        this.clickPaused = clickPaused;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setEnableBackDialog(boolean enableBackDialog) {
        this.enableBackDialog = enableBackDialog;
    }

    public void setClickDownloadTime(long clickDownloadTime) {
        this.clickDownloadTime = clickDownloadTime;
    }

    public int getLinkMode() {
        return linkMode;
    }

    public void setExtValue(long extValue) {
        this.extValue = extValue;
    }

    public void setLogExtra(String logExtra) {
        this.logExtra = logExtra;
    }

    public void setV3Event(boolean v3Event) {
        this.v3Event = v3Event;
    }

    public void setEventTag(String eventTag) {
        this.eventTag = eventTag;
    }

    public void setEventRefer(String eventRefer) {
        this.eventRefer = eventRefer;
    }

    @Override
    public boolean isV3Event() {
        return v3Event;
    }

    @Override
    public long getExtValue() {
        return extValue;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public int getModelType() {
        return modelType;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }


    public boolean isEnableBackDialog() {
        return enableBackDialog;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isSubmitted() {
        return submitted;
    }


    public boolean isHasT() {
        return hasT;
    }

    @Override
    public String getEventTag() {
        return eventTag;
    }

    @Override
    public String getEventRefer() {
        return eventRefer;
    }

    public void setDownloadFinishReason(String downloadFinishReason) {
        this.downloadFinishReason = downloadFinishReason;
    }

    @Override
    public AdDownloadModel getAdInfo() {
        // Builds a new AdInfoImpl on every call. Getter callers receive a snapshot, and changes to
        // it are not written back here. getConfig and getShortInfo work the same way.
        return toAdInfo();
    }

    @Override
    public DownloadConfig getConfig() {
        return toConfigInfo();
    }

    @Override
    public DownloadControl getShortInfo() {
        return toShortInfo();
    }

    @Override
    public JSONObject getCacheJson() {
        return null;
    }

    @Override
    public JSONObject getReplayJson() {
        return null;
    }


    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public boolean isAd() {
        return ad;
    }

    @Override
    public String getLogExtra() {
        return logExtra;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public JSONObject getExtras() {
        return extras;
    }

    @Override
    public int getFunnelType() {
        return funnelType;
    }

    @Override
    public String getOpenUrl() {
        return openUrl;
    }

    /**
     * Writes every persisted field under the key names that fromJson reads. Fields it leaves out
     * are showingDialog, pauseTime, submitted, clickPaused, waitingDownload, hasT, enablePause's
     * neighbour enableBackDialog is included. The left-out fields reset to their defaults after a
     * reload.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("mId", id);
            object.put("mExtValue", extValue);
            object.put("mLogExtra", logExtra);
            object.put("mDownloadStatus", downloadStatus);
            object.put("mPackageName", packageName);
            object.put("mIsAd", ad);
            object.put("mTimeStamp", timeStamp);
            // org.json's put removes the key when the value is null, so a null extras or a null
            // string such as logExtra is simply absent. On reload, a null logExtra comes back as
            // "" through optString, and a null extras comes back as null.
            object.put("mExtras", extras);
            object.put("mVersionCode", versionCode);
            object.put("mVersionName", versionName);
            object.put("mDownloadId", downloadId);
            object.put("mIsV3Event", v3Event);
            object.put("mScene", scene);
            object.put("mEventTag", eventTag);
            object.put("mEventRefer", eventRefer);
            object.put("mDownloadUrl", downloadUrl);
            object.put("mEnableBackDialog", enableBackDialog);
            object.put("hasSendInstallFinish", hasSendInstallFinish.get());
            object.put("hasSendDownloadFailedFinally", hasSendDownloadFailedFinally.get());
            object.put("mLastFailedErrCode", lastFailedErrCode);
            object.put("mLastFailedErrMsg", lastFailedErrMsg);
            object.put("mOpenUrl", openUrl);
            object.put("mLinkMode", linkMode);
            object.put("mDownloadMode", downloadMode);
            object.put("mModelType", modelType);
            object.put("mAppName", appName);
            object.put("mAppIcon", appIcon);
            object.put("mDownloadFailedTimes", downloadFailedTimes);
            // Writes the same fallback as getRecentDownloadResumeTime. For example, with no resume
            // recorded and timeStamp 1700, the key holds 1700, so the reloaded record reports 1700
            // even before its own fallback applies.
            object.put("mRecentDownloadResumeTime", recentDownloadResumeTime == 0 ? timeStamp : recentDownloadResumeTime);
            object.put("mClickPauseTimes", clickPauseTimes);
            object.put("mJumpInstallTime", jumpInstallTime);
            object.put("mCancelInstallTime", cancelInstallTime);
            object.put("mLastFailedResumeCount", lastFailedResumeCount);
            object.put("mIsUpdateDownload", updateDownload);
            object.put("mOriginMimeType", mimeType);
            object.put("mIsPatchApplyHandled", patchApplyHandled);
            object.put("downloadFinishReason", downloadFinishReason);
            object.put("clickDownloadTime", clickDownloadTime);
            object.put("clickDownloadSize", clickDownloadSize);
            object.put("installAfterCleanSpace", installAfterCleanSpace);
            object.put("funnelType", funnelType);
            object.put("webUrl", webUrl);
            object.put("enableShowComplianceDialog", enableShowComplianceDialog);
            object.put("isAutoDownloadOnCardShow", autoDownloadOnCardShow);
            // The booleans are stored as 1 or 0 to match fromJson, which treats only 1 as true.
            object.put("enable_new_activity", enableNewActivity ? 1 : 0);
            object.put("enable_pause", enablePause ? 1 : 0);
            object.put("enable_ah", enableAh ? 1 : 0);
            object.put("enable_am", enableAm ? 1 : 0);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e, "NativeDownloadModel toJson");
        }
        return object;
    }

    /**
     * Copies the ad-side fields into a new AdInfoImpl. openUrl and webUrl are packed into one
     * OpenUrlPair as the deep link, so null values pass through unchanged. This reverses what the
     * live constructor reads from an AdDownloadModel.
     */
    public AdInfoImpl toAdInfo() {
        AdInfoImpl.Builder builder = new AdInfoImpl.Builder();
        builder.setId(id);
        builder.setExtValue(extValue);
        builder.setLogExtra(logExtra);
        builder.setPackageName(packageName);
        builder.setExtras(extras);
        builder.setIsAd(ad);
        builder.setVersionCode(versionCode);
        builder.setVersionName(versionName);
        builder.setDownloadUrl(downloadUrl);
        builder.setModelType(modelType);
        builder.setMimeType(mimeType);
        builder.setAppName(appName);
        builder.setAppIcon(appIcon);
        OpenUrlPair urlParams = new OpenUrlPair(openUrl, webUrl, null);
        builder.setDeepLink(urlParams);
        return builder.build();
    }

    /**
     * Passes back only the back-dialog, link mode, download mode, compliance dialog, Ah and Am
     * settings. autoDownloadOnCardShow, enableNewActivity and enablePause are held in this class
     * but are not set on the builder here.
     */
    public ShortInfo toShortInfo() {
        ShortInfo.Builder builder = new ShortInfo.Builder();
        builder.setEnableBackDialog(enableBackDialog);
        builder.setLinkMode(linkMode);
        builder.setDownloadMode(downloadMode);
        builder.setEnableShowComplianceDialog(enableShowComplianceDialog);
        builder.setEnableAh(enableAh);
        builder.setEnableAm(enableAm);
        return builder.build();
    }

    /**
     * Rebuilds the event config from the three event fields only: the tag, the refer and the v3
     * flag.
     */
    public ConfigInfo toConfigInfo() {
        ConfigInfo.ConfigBuilder builder = new ConfigInfo.ConfigBuilder();
        builder.setEventTag(eventTag);
        builder.setEventRefer(eventRefer);
        builder.setIsV3Event(v3Event);
        return builder.build();
    }

    public void setHasT(boolean hasT) {
        this.hasT = hasT;
    }


    @Override
    public int getDefaultMode() {
        // A constant -1 in this class; no field backs it.
        return -1;
    }

    @Override
    public boolean isEnableNewActivity() {
        return enableNewActivity;
    }

    /**
     * Delegates with a downloadId of 0.
     */
    public NativeDownloadModel(AdDownloadModel adModel, DownloadConfig downloadConfig, DownloadControl downloadControl) {
        this(adModel, downloadConfig, downloadControl, 0);
    }

    /**
     * Copies state from the three inputs, none of which may be null, since each is dereferenced
     * directly. Fields with no source here keep their initializers; for example, enablePause stays
     * true and downloadStatus stays 1.
     */
    public NativeDownloadModel(AdDownloadModel adModel, DownloadConfig downloadConfig, DownloadControl downloadControl, int downloadId) {
        this.id = adModel.getId();
        this.extValue = adModel.getExtValue();
        this.logExtra = adModel.getLogExtra();
        this.packageName = adModel.getPackageName();
        this.extras = adModel.getExtras();
        this.ad = adModel.isAd();
        this.versionCode = adModel.getVersionCode();
        this.versionName = adModel.getVersionName();
        this.downloadUrl = adModel.getDownloadUrl();
        // Without a deep link, openUrl and webUrl stay null. toAdInfo then builds an OpenUrlPair
        // of two nulls.
        if (adModel.getDeepLink() != null) {
            this.openUrl = adModel.getDeepLink().getOpenUrl();
            this.webUrl = adModel.getDeepLink().getWebUrl();
        }

        this.modelType = adModel.getModelType();
        this.appName = adModel.getAppName();
        this.appIcon = adModel.getAppIcon();
        this.mimeType = adModel.getMimeType();

        this.eventTag = downloadConfig.getEventTag();
        this.eventRefer = downloadConfig.getEventRefer();
        this.v3Event = downloadConfig.isV3Event();

        this.enableBackDialog = downloadControl.isEnableBackDialog();
        this.linkMode = downloadControl.getLinkMode();
        this.downloadMode = downloadControl.getDownloadMode();

        this.enableShowComplianceDialog = downloadControl.isEnableShowComplianceDialog();
        this.autoDownloadOnCardShow = downloadControl.isAutoDownloadOnCardShow();
        this.enableNewActivity = downloadControl.isEnableNewActivity();
        this.enableAh = downloadControl.isEnableAh();
        this.enableAm = downloadControl.isEnableAm();

        this.downloadId = downloadId;
        // Creation time also seeds the resume time, so getRecentDownloadResumeTime returns the
        // creation time until a resume is recorded.
        this.timeStamp = System.currentTimeMillis();
        this.recentDownloadResumeTime = this.timeStamp;
        // Copied from the ad model. fromJson restores it from "mIsPatchApplyHandled".
        this.patchApplyHandled = adModel.isPatchApplyHandled();
    }
}
