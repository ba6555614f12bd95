/*
 * Tests that a DownloadInfo keeps its fields both through a Parcel and through database rows.
 * sample builds one task with many builder options and runtime state set, and assertStored
 * compares the fields both paths must carry. The row test builds a table from DbColumns, inserts
 * with bindStatement, updates the same row by its _id, and inserts a second task through
 * toContentValues. It then reads both rows back with the cursor constructor. A separate test
 * checks how HttpHeader orders a header that has no name.
 */
package com.ss.android.socialbase.downloader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;

import com.ss.android.socialbase.downloader.exception.BaseException;

import download.sdk.core.base.common.constants.DbColumns;
import downloader.ipc.adapter.SqlBuilder;

import java.util.Arrays;

import lib.download.sdk.core.base.constants.DelayRetryType;
import lib.download.sdk.core.base.constants.EnqueueType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadInfoTest {

    /**
     * Current bytes start at 500 of 1000, so the row test's further 500 brings them up to the
     * total.
     */
    private static DownloadInfo sample() throws Exception {
        DownloadInfo info = new DownloadInfo.DownloadInfoBuilder("http://127.0.0.1/app.apk")
                .setName("app.apk")
                .setSavePath("/data/downloads")
                .setTitle("App")
                .setMimeType("application/vnd.android.package-archive")
                .setMd5("0cc175b9c0f1b6a831c399e269772661")
                .setPackageName("com.example.app")
                .setWifiOnly(true)
                .setRetryCount(3)
                .setShowNotification(true)
                .setHttpHeaders(Arrays.asList(new HttpHeader("X-Token", "t1")))
                .setUserAgent("ua")
                .setDownloadSettings(new JSONObject().put("rw_concurrent", 1))
                .setExecutorGroup(3)
                .setEnqueueType(EnqueueType.ENQUEUE_TAIL)
                .build();
        info.setId(42);
        info.setStatus(-2);
        info.addCurBytes(500);
        info.setTotalBytes(1000);
        info.setEtag("etag-1");
        info.setChunkCount(3);
        info.setNotificationState(2);
        // The last error carries code 1049, which the Parcel test reads back through getErrorCode.
        info.setLastError(new BaseException(1049, "network_not_available"));
        return info;
    }

    /**
     * Compares field by field. Enqueue type and retry delay status are not compared here and are
     * checked only in the Parcel test.
     */
    private static void assertStored(DownloadInfo expected, DownloadInfo actual) {
        assertEquals(expected.getId(), actual.getId());
        assertEquals(expected.getUrl(), actual.getUrl());
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getSavePath(), actual.getSavePath());
        assertEquals(expected.getTitle(), actual.getTitle());
        assertEquals(expected.getMimeType(), actual.getMimeType());
        assertEquals(expected.getMd5(), actual.getMd5());
        assertEquals(expected.getPackageName(), actual.getPackageName());
        assertEquals(expected.getStatus(), actual.getStatus());
        assertEquals(expected.getCurBytes(), actual.getCurBytes());
        assertEquals(expected.getTotalBytes(), actual.getTotalBytes());
        assertEquals(expected.getETag(), actual.getETag());
        assertEquals(expected.getChunkCount(), actual.getChunkCount());
        assertEquals(expected.isOnlyWifi(), actual.isOnlyWifi());
        assertEquals(expected.getRetryCount(), actual.getRetryCount());
        assertEquals(expected.isShowNotification(), actual.isShowNotification());
        assertEquals(expected.getNotificationState(), actual.getNotificationState());
        assertEquals(expected.getErrorCode(), actual.getErrorCode());
        assertEquals(expected.getHeaders(), actual.getHeaders());
        assertEquals(expected.getExecutorGroup(), actual.getExecutorGroup());
        assertEquals(expected.getDownloadSettingsString(), actual.getDownloadSettingsString());
    }

    @Test
    public void headersWithAndWithoutANameSort() {
        // A header with a null name must sort before a named one, and compareTo from the named
        // side must return exactly 1.
        HttpHeader unnamed = new HttpHeader(null, "v");
        HttpHeader range = new HttpHeader("Range", "bytes=0-");
        java.util.List<HttpHeader> headers = new java.util.ArrayList<>(Arrays.asList(unnamed, range));
        java.util.Collections.sort(headers);
        assertEquals(Arrays.asList(unnamed, range), headers);
        assertEquals(1, range.compareTo(unnamed));
    }

    @Test
    public void survivesParcel() throws Exception {
        DownloadInfo info = sample();
        // Set here so that the copy can be checked for it below.
        info.setRetryDelayStatus(DelayRetryType.DELAY_RETRY_DOWNLOADING);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinding lets CREATOR read from where writeToParcel began. Without it, reading would
        // start at the end of the written data.
        parcel.setDataPosition(0);
        DownloadInfo copy = DownloadInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertStored(info, copy);
        assertEquals(EnqueueType.ENQUEUE_TAIL, copy.getEnqueueType());
        assertEquals(DelayRetryType.DELAY_RETRY_DOWNLOADING, copy.getRetryDelayStatus());
        assertEquals(1049, copy.getErrorCode());
    }

    @Test
    public void survivesRowInsertUpdateAndLoad() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The first entry of DOWNLOADER_COLUMNS is skipped and _id INTEGER PRIMARY KEY is written
        // in its place. The other names go in with no declared type, which SQLite accepts.
        StringBuilder create = new StringBuilder("CREATE TABLE downloader (_id INTEGER PRIMARY KEY");
        for (int i = 1; i < DbColumns.DOWNLOADER_COLUMNS.length; i++) {
            create.append(", ").append(DbColumns.DOWNLOADER_COLUMNS[i]);
        }
        db.execSQL(create.append(')').toString());

        DownloadInfo info = sample();
        SQLiteStatement insert = db.compileStatement(SqlBuilder.insertSql("downloader",
                DbColumns.DOWNLOADER_COLUMNS, DbColumns.DOWNLOADER_COLUMNS));
        info.bindStatement(insert);
        insert.executeInsert();

        // an update binds the row, then its _id after the last column
        info.setStatus(-3);
        // 500 more on top of 500 brings current bytes to the 1000 total, which the load asserts.
        info.addCurBytes(500);
        SQLiteStatement update = db.compileStatement(SqlBuilder.updateSql("downloader",
                DbColumns.DOWNLOADER_COLUMNS, DbColumns.DOWNLOADER_KEYS));
        info.bindStatement(update);
        // Exactly one row must change, so the key bound after the row values matches the inserted
        // id 42.
        update.bindLong(info.getBindValueCount() + 1, info.getId());
        assertEquals(1, update.executeUpdateDelete());

        DownloadInfo other = new DownloadInfo.DownloadInfoBuilder("http://127.0.0.1/b.bin")
                .setName("b.bin").setSavePath("/data/downloads").build();
        other.setId(7);
        // The second task goes in through toContentValues, so both write paths are read back by
        // the same cursor constructor.
        db.insert("downloader", null, other.toContentValues());

        // Ordering by _id puts id 7 before id 42, which fixes which cursor row belongs to which
        // task.
        Cursor cursor = db.rawQuery("SELECT * FROM downloader ORDER BY _id", null);
        assertTrue(cursor.moveToNext());
        assertStored(other, new DownloadInfo(cursor));
        assertTrue(cursor.moveToNext());
        DownloadInfo loaded = new DownloadInfo(cursor);
        cursor.close();
        assertStored(info, loaded);
        assertEquals(1000, loaded.getCurBytes());
        // After the update, the loaded task must count as downloaded.
        assertTrue(loaded.isDownloaded());
        db.close();
    }
}
