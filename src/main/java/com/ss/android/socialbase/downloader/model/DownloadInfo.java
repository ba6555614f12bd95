/*
 * Holds one download's description, progress and options, and moves it between two forms. For
 * storage it reads a Cursor row and writes ContentValues or a bound SQLiteStatement; for the
 * binder it is a Parcel. Storage covers only the values in columnValues, while the parcel also
 * carries the unstored options, and the transient run state travels in neither. Life-cycle methods
 * reset or copy progress at set points: initialize for a new task, copyFrom to take over a stored
 * record, resetData or resetDownload to start over, and resetState after the process ended. The
 * builder fills the fields and computes the id from url and save path.
 */
package com.ss.android.socialbase.downloader.model;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.download.core.common.base.constants.ByteInvalidRetryState;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.exception.BaseException;

import download.sdk.core.base.common.constants.DbColumns;
import downloader.ipc.adapter.DownloadFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.download.sdk.core.base.constants.DelayRetryType;
import lib.download.sdk.core.base.constants.EnqueueType;
import lib.download.sdk.core.base.constants.RestartType;
import lib.download.sdk.core.base.constants.StatusUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.download.lib.core.common.constants.EventPolicy;

/**
 * One download: what to fetch and where to, its status and progress, and its options. A row of
 * the table "downloader" (columns in DbColumns.DOWNLOADER_COLUMNS) and a Parcelable for the binder.
 * <p>
 * Status codes: -1 failed, -2 paused, -3 finished, -4 cancelled, -5 interrupted, -7 invalid, 0 none,
 * 1 prepare, 2 start, 3 connected, 4 downloading, 5 retry stopped, 7 waiting to retry after a delay,
 * 8 queued, 9/10 retrying, 11 held by its complete handlers.
 */
public class DownloadInfo implements Parcelable {

    /**
     * Computed by build() from url and savePath; it is also the _id column and the first value
     * bound.
     */
    private int id;
    private String url;
    private String savePath;
    private String tempPath;
    // the file name in savePath
    private String name;
    private String tempName;
    private String title;
    private String description;
    private String mimeType;
    /**
     * Holds one of the codes in the class comment; volatile, so a status written by the download
     * thread is seen by the threads that check it.
     */
    private volatile int status;
    /**
     * Travels in the parcel but has no column in the table row.
     */
    private int originalStatus;
    /**
     * Bytes written so far; getCurrentChunkOffset returns this same value.
     */
    private volatile long curBytes;
    /**
     * A negative value means the length is unknown (see isTotalUnknown); resetData sets it to 0,
     * which counts as known.
     */
    private long totalBytes;
    private String eTag;
    /**
     * Defaults to 1, which isChunked reads as not split; setSingleThread(true) forces it back to
     * 1.
     */
    private int chunkCount = 1;
    /**
     * Also serves as the start-tracking flag: isStartTrackPending and setStartTrackPending read
     * and write it.
     */
    private boolean firstDownload = true;
    private boolean firstSuccess = true;
    /**
     * The only download condition. hasDownloadCondition, isNetworkRestricted and isOnlyWifi all
     * return it.
     */
    private boolean onlyWifi;
    /**
     * Set by the builder and stored; RetryScheduler passes it on to the app callback as the
     * current retry count.
     */
    private int retryCount;
    /**
     * Every notification getter below reads this one flag; getNotifyFlag gives it as 1 or 0, and
     * isSilentDownload gives its negation.
     */
    private boolean showNotification;
    /**
     * Stored, and taken over from the stored record by copyFrom.
     */
    private int notificationState;
    /**
     * Kept in step with lastError by setLastError, and 0 when there is no error.
     */
    private int errorCode;
    private String md5;
    private String packageName;
    private String iconUrl;
    /**
     * Stored in the httpHeaders column as a JSON array of objects with name and value.
     */
    private List<HttpHeader> headers;
    // free-form extras, also the home of the executor group and install results
    private JSONObject extras;
    // per-task settings read by AppSettings
    private JSONObject downloadSettings;

    // options that travel over the binder but are not stored
    private List<String> backupUrls;
    private int priority;
    /**
     * The task's setting. allowRetry is the working copy that initialize, resetState and
     * resetRetry restore from it.
     */
    private boolean retryEnabled = true;
    private boolean allowRetry = true;
    private boolean allowResume = true;
    /**
     * Written by both setForceRedownload and setOverwrite, so whichever call comes later wins.
     */
    private boolean force;
    private boolean addListenerToSameTask;
    private EnqueueType enqueueType = EnqueueType.ENQUEUE_NONE;
    private EventPolicy eventPolicy = EventPolicy.REPORT;
    /**
     * maxProgressCount of 0, the default, makes computeLastLength return 0.
     */
    private int minProgressTimeMsInterval;
    private int maxProgressCount;
    private boolean needPostProgress = true;
    private boolean needIndependentProcess;
    private boolean autoResumeEnabled;
    /**
     * A value of 0, the default, or below means no limit (isSpeedLimited).
     */
    private long throttleNetSpeed;
    private int timeoutMs;
    private boolean ignoreDataVerify;
    private int packageFlag;
    private int versionCode;
    private int linkMode;
    /**
     * Parcelled as a JSON string but not stored; getParams returns it as text.
     */
    private JSONObject jsonParams;
    /**
     * These three enums cross the parcel as ordinals that the reader uses to index values(), so
     * both ends need the same constant order. They have no column, and copyFrom carries them over
     * from a stored record.
     */
    private DelayRetryType retryDelayStatus = DelayRetryType.DELAY_RETRY_NONE;
    private RestartType asyncHandleState = RestartType.ASYNC_HANDLE_NONE;
    private ByteInvalidRetryState byteInvalidRetryState = ByteInvalidRetryState.BYTE_INVALID_RETRY_STATUS_NONE;
    /**
     * Parcelled but not stored, so a task read from the table starts with it false.
     */
    private boolean pauseReserveOnWifi;
    private boolean restartable;

    // state of the running download, kept in memory only
    private transient boolean inProgress;
    private transient boolean pauseRequested;
    private transient boolean downloading;
    private transient boolean retrying;
    private transient boolean saving;
    private transient boolean completedFlag;
    private transient boolean synced;
    private transient boolean dirty;
    private transient boolean concurrentRead;
    private transient boolean autoResumed;
    private transient boolean autoRestart;
    private transient boolean fromRestart;
    private transient boolean forceRestart;
    /**
     * Wall-clock milliseconds stamped by beginDownload; only getLogString shows it.
     */
    private transient long downloadStartTime;
    /**
     * Neither parcelled nor stored; only the errorCode taken from it survives in the row.
     */
    private transient BaseException lastError;
    /**
     * Kept in memory only and lost when the object is parcelled.
     */
    private transient PackageInfo cachedPackageInfo;

    /**
     * Leaves every field at its initializer; the builder and CREATOR fill the fields afterwards.
     */
    public DownloadInfo() {
    }

    /**
     * Reads a "downloader" row. Columns the cursor lacks keep their defaults.
     */
    public DownloadInfo(Cursor cursor) {
        // A null cursor leaves every field at its initializer value, for example chunkCount 1 and
        // both first-download flags true.
        if (cursor == null) {
            return;
        }
        // The defaults match the field initializers, so a missing column reads the same as a fresh
        // object: 1 for chunkCount and the two first flags, 0 elsewhere.
        id = getInt(cursor, "_id", 0);
        url = getString(cursor, "url");
        savePath = getString(cursor, "savePath");
        tempPath = getString(cursor, "tempPath");
        name = getString(cursor, "name");
        tempName = getString(cursor, "tempName");
        title = getString(cursor, "title");
        description = getString(cursor, "description");
        mimeType = getString(cursor, "mimeType");
        status = getInt(cursor, "status", 0);
        curBytes = getLong(cursor, "curBytes");
        totalBytes = getLong(cursor, "totalBytes");
        eTag = getString(cursor, "eTag");
        chunkCount = getInt(cursor, "chunkCount", 1);
        // Flags are stored as 0/1 integers, and any value other than 1 reads as false.
        firstDownload = getInt(cursor, "isFirstDownload", 1) == 1;
        firstSuccess = getInt(cursor, "isFirstSuccess", 1) == 1;
        onlyWifi = getInt(cursor, "onlyWifi", 0) == 1;
        retryCount = getInt(cursor, "retryCount", 0);
        showNotification = getInt(cursor, "showNotification", 0) == 1;
        notificationState = getInt(cursor, "notificationState", 0);
        errorCode = getInt(cursor, "errorCode", 0);
        md5 = getString(cursor, "md5");
        packageName = getString(cursor, "packageName");
        iconUrl = getString(cursor, "iconUrl");
        // An empty column gives null headers. Broken JSON gives the headers parsed before the
        // error, or an empty list if there were none.
        headers = headersFromJson(getString(cursor, "httpHeaders"));
        // An empty column or text that fails to parse leaves extras, and settings below, as null.
        extras = jsonOrNull(getString(cursor, "extra"));
        downloadSettings = jsonOrNull(getString(cursor, "downloadSettings"));
    }

    /**
     * A result of -1 from getColumnIndex means the cursor lacks the column, which reads as null.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        // A NULL cell also takes the default, so a NULL isFirstDownload reads as true.
        return index == -1 || cursor.isNull(index) ? defaultValue : cursor.getInt(index);
    }

    /**
     * A missing column reads as 0.
     */
    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getLong(index);
    }

    /**
     * Values of DbColumns.DOWNLOADER_COLUMNS, in that order.
     */
    private Object[] columnValues() {
        // The positions must match DbColumns.DOWNLOADER_COLUMNS exactly. toContentValues pairs
        // them by index, and bindStatement binds value i at parameter i + 1, so a new column goes
        // in both at the same place. Booleans become 0/1 ints, and the JSON fields become strings
        // or null.
        return new Object[]{
                id, url, savePath, tempPath, name, tempName, title, description, mimeType,
                status, curBytes, totalBytes, eTag, chunkCount, firstDownload ? 1 : 0, firstSuccess ? 1 : 0,
                onlyWifi ? 1 : 0, retryCount, showNotification ? 1 : 0, notificationState, errorCode, md5,
                packageName, iconUrl, headersToJson(), extras == null ? null : extras.toString(),
                downloadSettings == null ? null : downloadSettings.toString()
        };
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        Object[] columnValues = columnValues();
        for (int i = 0; i < columnValues.length; i++) {
            Object value = columnValues[i];
            String column = DbColumns.DOWNLOADER_COLUMNS[i];
            // Integers and longs keep their numeric type; everything else in columnValues is a
            // String and is stored as text.
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    /**
     * Binds every column, _id first, at indexes 1..getBindValueCount(), so an update statement
     * can bind its WHERE _id after them.
     */
    public void bindStatement(SQLiteStatement statement) {
        if (statement == null) {
            return;
        }
        // clearBindings resets every parameter before the values of this task go in.
        statement.clearBindings();
        Object[] columnValues = columnValues();
        for (int i = 0; i < columnValues.length; i++) {
            Object value = columnValues[i];
            if (value == null) {
                statement.bindNull(i + 1);
            } else if (value instanceof Integer) {
                statement.bindLong(i + 1, (Integer) value);
            } else if (value instanceof Long) {
                statement.bindLong(i + 1, (Long) value);
            } else {
                statement.bindString(i + 1, value.toString());
            }
        }
    }

    public int getBindValueCount() {
        return DbColumns.DOWNLOADER_COLUMNS.length;
    }

    private String headersToJson() {
        // An empty list is stored as null, so it reads back as null rather than as an empty list.
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        // A put that throws ends the loop, and the headers added before it are still returned.
        try {
            for (HttpHeader header : headers) {
                // Null entries are skipped.
                if (header != null) {
                    array.put(new JSONObject().put("name", header.getName()).put("value", header.getValue()));
                }
            }
        } catch (JSONException ignored) {
        }
        return array.toString();
    }

    private static List<HttpHeader> headersFromJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<HttpHeader> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // optString with a null fallback keeps a missing name or value null rather
                    // than turning it into an empty string.
                    list.add(new HttpHeader(item.optString("name", null), item.optString("value", null)));
                }
            }
        } catch (JSONException ignored) {
        }
        // Returned even after a parse error, holding whatever was read before it.
        return list;
    }

    private static JSONObject jsonOrNull(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // An unparsable string gives null, the same as an empty one.
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- Parcel ----

    protected DownloadInfo(Parcel in) {
        // Reads in exactly the order writeToParcel writes; a single field out of place shifts
        // every read after it.
        id = in.readInt();
        url = in.readString();
        savePath = in.readString();
        tempPath = in.readString();
        name = in.readString();
        tempName = in.readString();
        title = in.readString();
        description = in.readString();
        mimeType = in.readString();
        status = in.readInt();
        originalStatus = in.readInt();
        curBytes = in.readLong();
        totalBytes = in.readLong();
        eTag = in.readString();
        chunkCount = in.readInt();
        firstDownload = in.readByte() != 0;
        firstSuccess = in.readByte() != 0;
        onlyWifi = in.readByte() != 0;
        retryCount = in.readInt();
        showNotification = in.readByte() != 0;
        notificationState = in.readInt();
        errorCode = in.readInt();
        md5 = in.readString();
        packageName = in.readString();
        iconUrl = in.readString();
        // Gives null when writeTypedList was handed a null list, so null headers stay null across
        // the binder.
        headers = in.createTypedArrayList(HttpHeader.CREATOR);
        // JSON travels as its string form and is parsed again here; an empty or unparsable string
        // becomes null.
        extras = jsonOrNull(in.readString());
        downloadSettings = jsonOrNull(in.readString());
        backupUrls = in.createStringArrayList();
        priority = in.readInt();
        retryEnabled = in.readByte() != 0;
        allowRetry = in.readByte() != 0;
        allowResume = in.readByte() != 0;
        force = in.readByte() != 0;
        addListenerToSameTask = in.readByte() != 0;
        // Each ordinal indexes values(), so an ordinal outside that range throws
        // ArrayIndexOutOfBoundsException.
        enqueueType = EnqueueType.values()[in.readInt()];
        eventPolicy = EventPolicy.values()[in.readInt()];
        minProgressTimeMsInterval = in.readInt();
        maxProgressCount = in.readInt();
        needPostProgress = in.readByte() != 0;
        needIndependentProcess = in.readByte() != 0;
        autoResumeEnabled = in.readByte() != 0;
        throttleNetSpeed = in.readLong();
        timeoutMs = in.readInt();
        ignoreDataVerify = in.readByte() != 0;
        packageFlag = in.readInt();
        versionCode = in.readInt();
        linkMode = in.readInt();
        jsonParams = jsonOrNull(in.readString());
        retryDelayStatus = DelayRetryType.values()[in.readInt()];
        asyncHandleState = RestartType.values()[in.readInt()];
        byteInvalidRetryState = ByteInvalidRetryState.values()[in.readInt()];
        pauseReserveOnWifi = in.readByte() != 0;
        restartable = in.readByte() != 0;
    }

    /**
     * Writes in the order DownloadInfo(Parcel) reads. The state of a running download stays
     * behind.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(savePath);
        dest.writeString(tempPath);
        dest.writeString(name);
        dest.writeString(tempName);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(mimeType);
        dest.writeInt(status);
        dest.writeInt(originalStatus);
        dest.writeLong(curBytes);
        dest.writeLong(totalBytes);
        dest.writeString(eTag);
        dest.writeInt(chunkCount);
        dest.writeByte((byte) (firstDownload ? 1 : 0));
        dest.writeByte((byte) (firstSuccess ? 1 : 0));
        dest.writeByte((byte) (onlyWifi ? 1 : 0));
        dest.writeInt(retryCount);
        dest.writeByte((byte) (showNotification ? 1 : 0));
        dest.writeInt(notificationState);
        dest.writeInt(errorCode);
        dest.writeString(md5);
        dest.writeString(packageName);
        dest.writeString(iconUrl);
        dest.writeTypedList(headers);
        dest.writeString(extras == null ? null : extras.toString());
        dest.writeString(downloadSettings == null ? null : downloadSettings.toString());
        dest.writeStringList(backupUrls);
        dest.writeInt(priority);
        dest.writeByte((byte) (retryEnabled ? 1 : 0));
        dest.writeByte((byte) (allowRetry ? 1 : 0));
        dest.writeByte((byte) (allowResume ? 1 : 0));
        dest.writeByte((byte) (force ? 1 : 0));
        dest.writeByte((byte) (addListenerToSameTask ? 1 : 0));
        dest.writeInt(enqueueType.ordinal());
        dest.writeInt(eventPolicy.ordinal());
        dest.writeInt(minProgressTimeMsInterval);
        dest.writeInt(maxProgressCount);
        dest.writeByte((byte) (needPostProgress ? 1 : 0));
        dest.writeByte((byte) (needIndependentProcess ? 1 : 0));
        dest.writeByte((byte) (autoResumeEnabled ? 1 : 0));
        dest.writeLong(throttleNetSpeed);
        dest.writeInt(timeoutMs);
        dest.writeByte((byte) (ignoreDataVerify ? 1 : 0));
        dest.writeInt(packageFlag);
        dest.writeInt(versionCode);
        dest.writeInt(linkMode);
        dest.writeString(jsonParams == null ? null : jsonParams.toString());
        dest.writeInt(retryDelayStatus.ordinal());
        dest.writeInt(asyncHandleState.ordinal());
        dest.writeInt(byteInvalidRetryState.ordinal());
        dest.writeByte((byte) (pauseReserveOnWifi ? 1 : 0));
        dest.writeByte((byte) (restartable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel rebuild DownloadInfo objects and arrays on the receiving side.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    // ---- life cycle ----

    /**
     * Readies a freshly built task that has no stored record.
     */
    public void initialize() {
        // Progress and both first flags return to their fresh values, and allowRetry is restored
        // from retryEnabled. totalBytes, eTag and chunkCount stay as built, for example a size
        // from setFileSize.
        status = 0;
        curBytes = 0;
        firstDownload = true;
        firstSuccess = true;
        allowRetry = retryEnabled;
        retryDelayStatus = DelayRetryType.DELAY_RETRY_NONE;
        asyncHandleState = RestartType.ASYNC_HANDLE_NONE;
        byteInvalidRetryState = ByteInvalidRetryState.BYTE_INVALID_RETRY_STATUS_NONE;
    }

    /**
     * Takes over the progress of the stored record of the same task. The new task's own options
     * stay.
     */
    public void copyFrom(DownloadInfo stored) {
        if (stored == null) {
            return;
        }
        // Only progress fields come from the stored record; url, savePath, headers, extras and the
        // other options stay those of the new task.
        status = stored.status;
        curBytes = stored.curBytes;
        totalBytes = stored.totalBytes;
        eTag = stored.eTag;
        chunkCount = stored.chunkCount;
        firstDownload = stored.firstDownload;
        firstSuccess = stored.firstSuccess;
        notificationState = stored.notificationState;
        errorCode = stored.errorCode;
        tempPath = stored.tempPath;
        tempName = stored.tempName;
        // The new name wins unless it is empty, so a task built without setName takes the stored
        // file name.
        if (TextUtils.isEmpty(name)) {
            name = stored.name;
        }
        retryDelayStatus = stored.retryDelayStatus;
        asyncHandleState = stored.asyncHandleState;
        byteInvalidRetryState = stored.byteInvalidRetryState;
    }

    /**
     * Forgets the progress, for a download that starts over.
     */
    public void resetData() {
        // Leaves status, chunkCount and firstSuccess as they are; resetDownload also sets the
        // status to 0.
        curBytes = 0;
        totalBytes = 0;
        eTag = null;
        errorCode = 0;
        // Clears lastError and errorCode together, as setLastError(null) would.
        lastError = null;
        firstDownload = true;
        retryDelayStatus = DelayRetryType.DELAY_RETRY_NONE;
        asyncHandleState = RestartType.ASYNC_HANDLE_NONE;
        byteInvalidRetryState = ByteInvalidRetryState.BYTE_INVALID_RETRY_STATUS_NONE;
    }

    /**
     * A stored task whose file is gone downloads again from the start.
     */
    public void resetDownload() {
        resetData();
        status = 0;
    }

    /**
     * Clears the state of a run that ended with the process.
     */
    public void resetState() {
        // Only the in-memory flags and the retry state change; status, byte counts and
        // byteInvalidRetryState stay.
        inProgress = false;
        pauseRequested = false;
        downloading = false;
        retrying = false;
        saving = false;
        completedFlag = false;
        allowRetry = retryEnabled;
        retryDelayStatus = DelayRetryType.DELAY_RETRY_NONE;
        asyncHandleState = RestartType.ASYNC_HANDLE_NONE;
    }

    public void beginDownload() {
        // Paired with the start time, which is stamped in wall-clock milliseconds.
        downloading = true;
        downloadStartTime = System.currentTimeMillis();
    }

    // ---- identity and files ----

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * getName, getFileName, getSaveName and getTargetName all return this one field, so
     * setTargetName changes all four.
     */
    public String getName() {
        return name;
    }

    public String getFileName() {
        return name;
    }

    public String getSaveName() {
        return name;
    }

    public String getTargetName() {
        return name;
    }

    public void setTargetName(String targetName) {
        this.name = targetName;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Returns the same field as getSavePath.
     */
    public String getTargetDir() {
        return savePath;
    }

    /**
     * savePath/name, or null while either is unknown.
     */
    public String getTargetFilePath() {
        // For example, savePath "/sdcard/Download" and name "a.apk" give "/sdcard/Download/a.apk".
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(name)) {
            return null;
        }
        return new File(savePath, name).getPath();
    }

    public String getTempPath() {
        return tempPath;
    }

    public String getTempName() {
        return tempName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * getTitle, getAppName and getAppLabel all return title.
     */
    public String getAppName() {
        return title;
    }

    public String getAppLabel() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Tasks are grouped by mime type, e.g. to restart the failed ones of some types.
     */
    public String getCategory() {
        return mimeType;
    }

    public String getMd5() {
        return md5;
    }

    public boolean getVerifyMd5() {
        // For example, an md5 that is set with ignoreDataVerify false gives true; no md5, or
        // setIgnoreDataVerify(true), gives false.
        return !ignoreDataVerify && !TextUtils.isEmpty(md5);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getETag() {
        return eTag;
    }

    public void setEtag(String eTag) {
        this.eTag = eTag;
    }

    public List<HttpHeader> getHeaders() {
        return headers;
    }

    /**
     * True when there is nothing to fetch or nowhere to put it.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath);
    }

    /**
     * A finished task (-3) keeps its file; for others, downloaded bytes need their file on disk.
     */
    public boolean isFileDataValid() {
        // For example, a task at status 4 with curBytes 0 passes at once. With curBytes 5000 it
        // needs the final file or the temp file. A finished task needs the final file, and its
        // temp file does not count.
        if (status != -3 && curBytes <= 0) {
            return true;
        }
        if (DownloadFileUtils.fileExists(savePath, name)) {
            return true;
        }
        return status != -3 && DownloadFileUtils.fileExists(tempPath, tempName);
    }

    /**
     * The file of a finished download is the user's and stays when its record goes.
     */
    public boolean canDeleteFiles() {
        return status != -3;
    }

    // ---- package ----

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTargetPackageName() {
        return packageName;
    }

    /**
     * The package name read from the downloaded APK, else the task's package name.
     */
    public String getRealPackageName() {
        // optString with a null fallback yields null when the key is absent, and then packageName
        // answers.
        String real = extras == null ? null : extras.optString("extra_apk_package_name", null);
        return TextUtils.isEmpty(real) ? packageName : real;
    }

    public int getTargetVersionCode() {
        // versionCode is parcelled but not stored, so a task read from the table returns 0.
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public PackageInfo getCachedPackageInfo() {
        return cachedPackageInfo;
    }

    public void setCachedPackageInfo(PackageInfo cachedPackageInfo) {
        this.cachedPackageInfo = cachedPackageInfo;
    }

    public void setLinkMode(int linkMode) {
        this.linkMode = linkMode;
    }

    public void setPackageFlag(int packageFlag) {
        this.packageFlag = packageFlag;
    }

    public int getExtraFlag() {
        return packageFlag;
    }

    // ---- extras and settings ----

    public JSONObject getExtras() {
        // Creates the object on first use so callers can put into it. The read-only helpers below
        // check for null instead, so a task that never calls this keeps a null extra column.
        if (extras == null) {
            extras = new JSONObject();
        }
        return extras;
    }

    public String getExtraJsonString() {
        return extras == null ? null : extras.toString();
    }

    public void putExtra(String key, Object value) {
        try {
            // A value that put rejects is dropped without notice, and the key keeps its old value.
            getExtras().put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /**
     * 3 runs the task on the download pool, 4 on the custom pool, anything else on the mixed one.
     */
    public int getExecutorGroup() {
        // For example, no extras or no executor_group key gives 0, which runs on the mixed pool.
        return extras == null ? 0 : extras.optInt("executor_group", 0);
    }

    /**
     * This reader and the ones after it give 0 or null when extras or the key is missing, without
     * creating extras.
     */
    public String getChannel() {
        return extras == null ? null : extras.optString("channel", null);
    }

    public int getSubType() {
        return extras == null ? 0 : extras.optInt("sub_type", 0);
    }

    public int getRequestPolicy() {
        return extras == null ? 0 : extras.optInt("request_policy", 0);
    }

    public int getSplitMode() {
        return extras == null ? 0 : extras.optInt("split_mode", 0);
    }

    public int getInstallRetry() {
        return extras == null ? 0 : extras.optInt("install_retry", 0);
    }

    public String getDownloadSettingsString() {
        return downloadSettings == null ? null : downloadSettings.toString();
    }

    public void setJsonParams(JSONObject jsonParams) {
        this.jsonParams = jsonParams;
    }

    /**
     * Null when no params were set.
     */
    public String getParams() {
        return jsonParams == null ? null : jsonParams.toString();
    }

    /**
     * Returns tempPath, the directory of the temp file.
     */
    public String getCacheDir() {
        return tempPath;
    }

    public String getDownloadDirName() {
        // The last segment of savePath, for example "Download" for "/sdcard/Download".
        return TextUtils.isEmpty(savePath) ? null : new File(savePath).getName();
    }

    // ---- status ----

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reads the same field as getStatus.
     */
    public int getRealStatus() {
        return status;
    }

    /**
     * The status as stored, before loading rewrote it.
     */
    public void setOriginalStatus(int originalStatus) {
        this.originalStatus = originalStatus;
    }

    /**
     * A download that was running (2..10) when the process ended.
     */
    public boolean isUnfinished() {
        return status >= 2 && status <= 10;
    }

    /**
     * A task the user paused keeps its status when loaded.
     */
    public boolean isStateLocked() {
        return status == -2;
    }

    public boolean isRunning() {
        // StatusUtils decides which codes count as running.
        return StatusUtils.isDownloading(status);
    }

    public boolean isDownloaded() {
        return status == -3;
    }

    public boolean isDownloadEnded() {
        // Ended means failed, finished, cancelled or invalid (-1, -3, -4, -7). Paused (-2) and
        // interrupted (-5) do not count as ended.
        return status == -1 || status == -3 || status == -4 || status == -7;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isStopRequested() {
        // A cancelled status (-4) counts as a stop request, and isActive is its negation.
        return status == -4;
    }

    public boolean isActive() {
        return !isStopRequested();
    }

    /**
     * False once the task is paused or its condition fails.
     */
    public boolean isAllowedToContinue() {
        // For example, a Wi-Fi only task on mobile data at status 4 gives false, as does any task
        // at -2. A task without the Wi-Fi rule stops only by being paused.
        return status != -2 && !(hasDownloadCondition() && isConditionUnmet());
    }

    public boolean hasDownloadCondition() {
        return onlyWifi;
    }

    /**
     * A Wi-Fi only task that is off Wi-Fi. Without a context the network is not known.
     */
    public boolean isConditionUnmet() {
        // So without an app context a Wi-Fi only task is allowed to continue.
        return onlyWifi && DownloadFileUtils.getAppContext() != null
                && !DownloadFileUtils.isWifi(DownloadFileUtils.getAppContext());
    }

    /**
     * A finished file on disk needs no network to complete.
     */
    public boolean canDownloadWithoutNetwork() {
        // Only status, savePath and name are passed, so the temp file plays no part here.
        return DownloadFileUtils.isFinishedOnDisk(status, savePath, name);
    }

    public boolean isNetworkRestricted() {
        return onlyWifi;
    }

    public boolean isPauseRequested() {
        return pauseRequested;
    }

    public void clearPauseRequest() {
        // resetState also clears this flag.
        pauseRequested = false;
    }

    public int getNotificationState() {
        return notificationState;
    }

    public void setNotificationState(int notificationState) {
        this.notificationState = notificationState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setLastError(BaseException lastError) {
        this.lastError = lastError;
        // errorCode follows the exception, or becomes 0 for null, so the stored column matches the
        // in-memory error.
        this.errorCode = lastError == null ? 0 : lastError.getErrorCode();
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public void setCompletedFlag(boolean completedFlag) {
        this.completedFlag = completedFlag;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void markDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setConcurrentRead(boolean concurrentRead) {
        this.concurrentRead = concurrentRead;
    }

    public boolean isEventSuppressed() {
        // Only SUPPRESS silences events; REPORT, the default, and any other policy do not.
        return eventPolicy == EventPolicy.SUPPRESS;
    }

    /**
     * Set while the start of a download is still to be reported: the task's first-download flag.
     */
    public boolean isStartTrackPending() {
        return firstDownload;
    }

    public void setStartTrackPending(boolean startTrackPending) {
        // Writes firstDownload, so the stored isFirstDownload column changes as well.
        this.firstDownload = startTrackPending;
    }

    public boolean isPauseReserveOnWifi() {
        return pauseReserveOnWifi;
    }

    public void setPauseReserveOnWifi(boolean pauseReserveOnWifi) {
        this.pauseReserveOnWifi = pauseReserveOnWifi;
    }

    public void stopPauseReserveOnWifi() {
        this.pauseReserveOnWifi = false;
    }

    public String getLogString() {
        // Includes the transient run flags, which neither the row nor the parcel carries; the
        // message of lastError is added only when one is set.
        return "DownloadInfo{id=" + id + ", name=" + name + ", url=" + url + ", savePath=" + savePath
                + ", status=" + status + ", originalStatus=" + originalStatus + ", curBytes=" + curBytes
                + ", totalBytes=" + totalBytes + ", chunkCount=" + chunkCount + ", downloading=" + downloading
                + ", retrying=" + retrying + ", saving=" + saving + ", completed=" + completedFlag
                + ", synced=" + synced + ", dirty=" + dirty + ", concurrentRead=" + concurrentRead
                + ", autoResumed=" + autoResumed + ", autoRestart=" + autoRestart + ", fromRestart=" + fromRestart
                + ", forceRestart=" + forceRestart + ", force=" + force + ", startTime=" + downloadStartTime
                + ", retryDelayStatus=" + retryDelayStatus + ", asyncHandleState=" + asyncHandleState
                + ", byteInvalidRetryState=" + byteInvalidRetryState
                + ", errorCode=" + errorCode + (lastError != null ? ", lastError=" + lastError.getErrorMsg() : "") + "}";
    }

    // ---- bytes and chunks ----

    public long getCurBytes() {
        return curBytes;
    }

    /**
     * With onlyForward, a smaller count than the current one is ignored.
     */
    public void setCurBytes(long curBytes, boolean onlyForward) {
        // For example, at 4000 bytes, setCurBytes(3000, true) is ignored, while setCurBytes(3000,
        // false) moves back to 3000.
        if (onlyForward && curBytes < this.curBytes) {
            return;
        }
        this.curBytes = curBytes;
    }

    public void addCurBytes(long bytes) {
        // Adds one write's length, with no direction check such as setCurBytes has.
        curBytes += bytes;
    }

    public long getCurrentChunkOffset() {
        // There is one offset only, curBytes itself; no per-chunk offsets are kept here.
        return curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public boolean isTotalUnknown() {
        // Unknown is strictly negative, so the 0 of a fresh or reset task counts as a known
        // length.
        return totalBytes < 0;
    }

    /**
     * Without a known length the response is written to its end, not to a range.
     */
    public boolean isNoRange() {
        return isTotalUnknown();
    }

    public int getChunkCount() {
        return chunkCount;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    public boolean isChunked() {
        // A count of 1 or below counts as not split; 2 or more counts as split.
        return chunkCount > 1;
    }

    /**
     * Bytes between two progress reports: the total spread over maxProgressCount reports.
     */
    public long computeLastLength(long total) {
        // For example, a total of 10,000,000 with maxProgressCount 100 gives 100,000. A count of
        // 0, or a total of 0 or below, gives 0.
        return maxProgressCount > 0 && total > 0 ? total / maxProgressCount : 0;
    }

    public int getMinProgressTimeMsInterval() {
        return minProgressTimeMsInterval;
    }

    public long getSpeedLimit() {
        return throttleNetSpeed;
    }

    public boolean isSpeedLimited() {
        // A throttle of 0, the default, or below means no limit.
        return throttleNetSpeed > 0;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    // ---- retry and restart ----

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isNeedRetry() {
        // setAllowRetry(false) turns retries off until resetRetry, resetState or initialize copies
        // retryEnabled back.
        return allowRetry;
    }

    public void setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
    }

    public void resetRetry() {
        allowRetry = retryEnabled;
    }

    public boolean isAllowResume() {
        // Parcelled but not stored, so a task read from the table returns the default true.
        return allowResume;
    }

    public DelayRetryType getRetryDelayStatus() {
        // Starts at DELAY_RETRY_NONE, and initialize, resetData and resetState put it back there.
        return retryDelayStatus;
    }

    public void setRetryDelayStatus(DelayRetryType retryDelayStatus) {
        this.retryDelayStatus = retryDelayStatus;
    }

    public RestartType getAsyncHandleState() {
        return asyncHandleState;
    }

    public void setAsyncHandleState(RestartType asyncHandleState) {
        this.asyncHandleState = asyncHandleState;
    }

    public ByteInvalidRetryState getByteInvalidRetryState() {
        return byteInvalidRetryState;
    }

    public void setByteInvalidRetryState(ByteInvalidRetryState byteInvalidRetryState) {
        this.byteInvalidRetryState = byteInvalidRetryState;
    }

    /**
     * The delay of a retry (status 7) has passed and the task may run again.
     */
    public boolean canStartRetryDelayTask() {
        return status == 7;
    }

    public boolean isAutoResumeEnabled() {
        return autoResumeEnabled;
    }

    /**
     * A download that failed or was interrupted may resume by itself.
     */
    public boolean canAutoResume() {
        return status == -1 || status == -5;
    }

    public void setAutoResumed(boolean autoResumed) {
        this.autoResumed = autoResumed;
    }

    public void setAutoRestart(boolean autoRestart) {
        this.autoRestart = autoRestart;
    }

    public void setFromRestart(boolean fromRestart) {
        this.fromRestart = fromRestart;
    }

    public void setForceRestart(boolean forceRestart) {
        this.forceRestart = forceRestart;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isRestartable() {
        // Parcelled but not stored, so a task read from the table returns false.
        return restartable;
    }

    public void setRestartable(boolean restartable) {
        this.restartable = restartable;
    }

    // ---- queue, network, notification ----

    public EnqueueType getEnqueueType() {
        return enqueueType;
    }

    public boolean isAddListenerToSameTask() {
        return addListenerToSameTask;
    }

    public int getPriority() {
        // Parcelled but not stored, so a task read from the table returns 0.
        return priority;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public int getNetworkType() {
        // Only the Wi-Fi rule shows here; a task without it gets -1.
        return onlyWifi ? ConnectivityManager.TYPE_WIFI : -1;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean canShowNotification() {
        return showNotification;
    }

    public boolean isSilentDownload() {
        return !showNotification;
    }

    /**
     * An ended or paused download keeps its notification although it no longer runs.
     */
    public boolean isForceShowNotification() {
        // For example, showNotification true at status -2 gives true, while status 4 gives false
        // because a running download has not ended.
        return showNotification && (isDownloadEnded() || status == -2);
    }

    public boolean isNotifyEnabled() {
        return showNotification;
    }

    public int getNotifyFlag() {
        return showNotification ? 1 : 0;
    }

    /**
     * The task runs in the independent download process.
     */
    public boolean isNeedIndependentProcess() {
        return needIndependentProcess;
    }

    /**
     * Progress is posted to the main listeners.
     */
    public boolean isNeedPostProgress() {
        return needPostProgress;
    }

    public boolean isDownloadCacheEnabled() {
        // Null headers give false without a call to DownloadFileUtils.
        return headers != null && DownloadFileUtils.isNoRetryHeaders(headers);
    }

    /**
     * Collects a task's options; build() returns the DownloadInfo.
     */
    public static class DownloadInfoBuilder {

        /**
         * Every setter writes straight into this one object, and build() returns that same object,
         * so setter calls after build() change the returned task.
         */
        private final DownloadInfo info = new DownloadInfo();

        public DownloadInfoBuilder() {
        }

        public DownloadInfoBuilder(String url) {
            // url can also be set or replaced with setUrl before build().
            info.url = url;
        }

        public DownloadInfo build() {
            // The id is computed from url and savePath when build() runs; setters called
            // afterwards do not change it.
            info.id = DownloadComponentManager.generateDownloadId(info.url, info.savePath);
            return info;
        }

        public DownloadInfoBuilder option(String key, Object value) {
            // Creates extras if needed. A later setExtraInfo replaces the whole object and drops
            // the options put here before it.
            try {
                info.getExtras().put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        private DownloadInfoBuilder header(String name, String value) {
            // A null value adds nothing; repeated calls add another header of the same name
            // instead of replacing it.
            if (value != null) {
                if (info.headers == null) {
                    info.headers = new ArrayList<>();
                }
                info.headers.add(new HttpHeader(name, value));
            }
            return this;
        }

        public DownloadInfoBuilder setUrl(String url) {
            info.url = url;
            return this;
        }

        public DownloadInfoBuilder setBackupUrls(List<String> backupUrls) {
            info.backupUrls = backupUrls;
            return this;
        }

        public DownloadInfoBuilder setName(String name) {
            info.name = name;
            return this;
        }

        public DownloadInfoBuilder setTitle(String title) {
            info.title = title;
            return this;
        }

        public DownloadInfoBuilder setDescription(String description) {
            info.description = description;
            return this;
        }

        public DownloadInfoBuilder setSavePath(String savePath) {
            info.savePath = savePath;
            return this;
        }

        public DownloadInfoBuilder setDirectory(String directory) {
            // Writes the same field as setSavePath, so whichever call comes later wins.
            info.savePath = directory;
            return this;
        }

        public DownloadInfoBuilder setMimeType(String mimeType) {
            info.mimeType = mimeType;
            return this;
        }

        public DownloadInfoBuilder setMd5(String md5) {
            info.md5 = md5;
            return this;
        }

        public DownloadInfoBuilder setPackageName(String packageName) {
            info.packageName = packageName;
            return this;
        }

        public DownloadInfoBuilder setIconUrl(String iconUrl) {
            info.iconUrl = iconUrl;
            return this;
        }

        public DownloadInfoBuilder setExtraInfo(JSONObject extras) {
            info.extras = extras;
            return this;
        }

        public DownloadInfoBuilder setDownloadSettings(JSONObject downloadSettings) {
            info.downloadSettings = downloadSettings;
            return this;
        }

        public DownloadInfoBuilder setHttpHeaders(List<HttpHeader> headers) {
            // Copies the list, so later changes to the caller's list do not reach the task. It
            // also drops headers that setUserAgent and the like added before it.
            info.headers = headers == null ? null : new ArrayList<>(headers);
            return this;
        }

        public DownloadInfoBuilder setUserAgent(String userAgent) {
            return header("User-Agent", userAgent);
        }

        public DownloadInfoBuilder setReferer(String referer) {
            return header("Referer", referer);
        }

        public DownloadInfoBuilder setCookie(String cookie) {
            return header("Cookie", cookie);
        }

        public DownloadInfoBuilder setAuthorization(String authorization) {
            return header("Authorization", authorization);
        }

        public DownloadInfoBuilder setHostName(String hostName) {
            return header("Host", hostName);
        }

        public DownloadInfoBuilder setContentType(String contentType) {
            return header("Content-Type", contentType);
        }

        public DownloadInfoBuilder setFileSize(long fileSize) {
            // initialize keeps this length, while resetData clears it to 0.
            info.totalBytes = fileSize;
            return this;
        }

        public DownloadInfoBuilder setPartCount(int partCount) {
            info.chunkCount = partCount;
            return this;
        }

        public DownloadInfoBuilder setSingleThread(boolean singleThread) {
            // false leaves chunkCount as it was, so a count of 4 from setPartCount stays.
            if (singleThread) {
                info.chunkCount = 1;
            }
            return this;
        }

        public DownloadInfoBuilder setWifiOnly(boolean wifiOnly) {
            info.onlyWifi = wifiOnly;
            return this;
        }

        public DownloadInfoBuilder setRetryCount(int retryCount) {
            info.retryCount = retryCount;
            return this;
        }

        public DownloadInfoBuilder setRetryEnabled(boolean retryEnabled) {
            // Sets both the setting and its working copy, so the task starts with retries matching
            // the setting.
            info.retryEnabled = retryEnabled;
            info.allowRetry = retryEnabled;
            return this;
        }

        public DownloadInfoBuilder setAllowResume(boolean allowResume) {
            info.allowResume = allowResume;
            return this;
        }

        public DownloadInfoBuilder setAllowReuse(boolean allowReuse) {
            info.addListenerToSameTask = allowReuse;
            return this;
        }

        public DownloadInfoBuilder setForceRedownload(boolean force) {
            info.force = force;
            return this;
        }

        public DownloadInfoBuilder setOverwrite(boolean overwrite) {
            // Writes the same force flag as setForceRedownload.
            info.force = overwrite;
            return this;
        }

        public DownloadInfoBuilder setPriority(int priority) {
            info.priority = priority;
            return this;
        }

        public DownloadInfoBuilder setEnqueueType(EnqueueType enqueueType) {
            // Null falls back to a default here and in setEventPolicy, so writeToParcel's
            // ordinal() always has a constant to read.
            info.enqueueType = enqueueType == null ? EnqueueType.ENQUEUE_NONE : enqueueType;
            return this;
        }

        public DownloadInfoBuilder setEventPolicy(EventPolicy eventPolicy) {
            info.eventPolicy = eventPolicy == null ? EventPolicy.REPORT : eventPolicy;
            return this;
        }

        public DownloadInfoBuilder setShowNotification(boolean showNotification) {
            info.showNotification = showNotification;
            return this;
        }

        public DownloadInfoBuilder setConnectTimeout(int timeoutMs) {
            // Returned by getTimeoutMs; parcelled but not stored.
            info.timeoutMs = timeoutMs;
            return this;
        }

        public DownloadInfoBuilder setMinProgressTimeMsInterval(int interval) {
            info.minProgressTimeMsInterval = interval;
            return this;
        }

        public DownloadInfoBuilder setMaxProgressCount(int count) {
            // 0 keeps computeLastLength at 0.
            info.maxProgressCount = count;
            return this;
        }

        public DownloadInfoBuilder setNeedPostProgress(boolean needPostProgress) {
            info.needPostProgress = needPostProgress;
            return this;
        }

        public DownloadInfoBuilder setNeedIndependentProcess(boolean needIndependentProcess) {
            info.needIndependentProcess = needIndependentProcess;
            return this;
        }

        /**
         * Sets autoResumeEnabled, the option read by isAutoResumeEnabled; the transient
         * autoResumed flag is set by DownloadInfo.setAutoResumed instead.
         */
        public DownloadInfoBuilder setAutoResumed(boolean autoResumeEnabled) {
            info.autoResumeEnabled = autoResumeEnabled;
            return this;
        }

        public DownloadInfoBuilder setThrottleNetSpeed(long throttleNetSpeed) {
            info.throttleNetSpeed = throttleNetSpeed;
            return this;
        }

        public DownloadInfoBuilder setIgnoreDataVerify(boolean ignoreDataVerify) {
            info.ignoreDataVerify = ignoreDataVerify;
            return this;
        }

        public DownloadInfoBuilder setExecutorGroup(int executorGroup) {
            // Kept in extras under executor_group, so it is stored with the row and crosses the
            // binder inside the extras string.
            return option("executor_group", executorGroup);
        }

        // Options the engine keeps with the task's extras.

        public DownloadInfoBuilder setStatusCodes(int[] statusCodes) {
            // A null array stores an empty JSON array under status_codes.
            JSONArray codes = new JSONArray();
            if (statusCodes != null) {
                for (int code : statusCodes) {
                    codes.put(code);
                }
            }
            return option("status_codes", codes);
        }

        public DownloadInfoBuilder setFileExtension(String fileExtension) {
            // Like the options after it, this goes into extras; DownloadInfo reads none of these
            // keys itself.
            return option("file_extension", fileExtension);
        }

        public DownloadInfoBuilder setDeleteOnFail(boolean deleteOnFail) {
            return option("delete_on_fail", deleteOnFail);
        }

        public DownloadInfoBuilder setMinSize(long minSize) {
            return option("min_size", minSize);
        }

        public DownloadInfoBuilder setSkipSizeCheck(boolean skipSizeCheck) {
            return option("skip_size_check", skipSizeCheck);
        }

        public DownloadInfoBuilder setAllowChunkedTransfer(boolean allowChunkedTransfer) {
            return option("allow_chunked_transfer", allowChunkedTransfer);
        }

        public DownloadInfoBuilder setSyncProgress(boolean syncProgress) {
            return option("sync_progress", syncProgress);
        }

        public DownloadInfoBuilder setRemoveOld(boolean removeOld) {
            return option("remove_old", removeOld);
        }

        public DownloadInfoBuilder setPreAllocate(boolean preAllocate) {
            return option("pre_allocate", preAllocate);
        }

        public DownloadInfoBuilder setEnableDebug(boolean enableDebug) {
            return option("enable_debug", enableDebug);
        }

        public DownloadInfoBuilder setLogEnabled(boolean logEnabled) {
            return option("log_enabled", logEnabled);
        }

        public DownloadInfoBuilder setMaxConnections(int maxConnections) {
            return option("max_connections", maxConnections);
        }
    }
}
