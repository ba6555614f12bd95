/*
 * Opens one shared SQLite database, named downloader.db at version 1. Each table's CREATE
 * statement is built from a column-name array, typing a column TEXT when its name is in
 * TEXT_COLUMNS and INTEGER otherwise. getInstance lazily makes the single helper from the
 * application context.
 */
package com.ss.android.socialbase.downloader.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

import java.util.Arrays;
import java.util.List;

import download.sdk.core.base.common.constants.DbColumns;

/**
 * The download database: the downloader, downloadChunk and segments tables, keyed by download id.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Any column name not in this list becomes INTEGER, so a new text column must be added here to
     * get the TEXT type.
     */
    private static final List<String> TEXT_COLUMNS = Arrays.asList("url", "savePath", "tempPath", "name",
            "tempName", "title", "description", "mimeType", "eTag", "md5", "packageName", "iconUrl",
            "httpHeaders", "extra", "downloadSettings", "info");

    /**
     * The field is volatile so that getInstance's double-checked lock hands other threads a fully
     * built helper.
     */
    private static volatile DbHelper instance;

    public static DbHelper getInstance() {
        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    instance = new DbHelper(DownloadComponentManager.getAppContext());
                }
            }
        }
        return instance;
    }

    private DbHelper(Context context) {
        // Version 1 is paired with an empty onUpgrade, so raising the version alone would run no
        // migration.
        super(context, "downloader.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql("downloader", DbColumns.DOWNLOADER_COLUMNS, true));
        // a download has one row per chunk, all under the download's id
        db.execSQL(createTableSql("downloadChunk", DbColumns.CHUNK_COLUMNS, false));
        // Like downloader, segments is keyed by its first column.
        db.execSQL(createTableSql("segments", DbColumns.SEGMENT_COLUMNS, true));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only the first column can become the primary key. For example, columns {id, url} with keyed
     * true give CREATE TABLE IF NOT EXISTS t (id INTEGER PRIMARY KEY, url TEXT). IF NOT EXISTS
     * makes a repeated run harmless.
     */
    private static String createTableSql(String table, String[] columns, boolean keyed) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(columns[i])
                    .append(TEXT_COLUMNS.contains(columns[i]) ? " TEXT" : " INTEGER");
            if (i == 0 && keyed) {
                sql.append(" PRIMARY KEY");
            }
        }
        return sql.append(")").toString();
    }
}
