package com.ss.android.socialbase.downloader.cache;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import downloader.ipc.adapter.SqlBuilder;

/**
 * Compiles a table's insert, update and delete statements once, on first use. Inserts replace a
 * row with the same key, so the insert serves as the replace; updates and deletes match the key
 * columns.
 */
public class TableHelper {

    private final SQLiteDatabase database;
    private final String table;
    private final String[] columns;
    private final String[] keys;
    private SQLiteStatement insertStatement;
    private SQLiteStatement updateStatement;
    private SQLiteStatement deleteStatement;

    public TableHelper(SQLiteDatabase database, String table, String[] columns, String[] keys) {
        this.database = database;
        this.table = table;
        this.columns = columns;
        this.keys = keys;
    }

    /**
     * synchronized, so two threads asking at once compile the statement only once for this helper.
     */
    public synchronized SQLiteStatement getInsertStatement() {
        if (insertStatement == null) {
            insertStatement = database.compileStatement(SqlBuilder.insertSql(table, columns, null));
        }
        return insertStatement;
    }

    public synchronized SQLiteStatement getUpdateStatement() {
        if (updateStatement == null) {
            // Sets every column and matches rows on the key columns.
            updateStatement = database.compileStatement(SqlBuilder.updateSql(table, columns, keys));
        }
        return updateStatement;
    }

    public synchronized SQLiteStatement getDeleteStatement() {
        if (deleteStatement == null) {
            // Matches rows on the key columns only.
            deleteStatement = database.compileStatement(SqlBuilder.deleteSql(table, keys));
        }
        return deleteStatement;
    }

    /**
     * Returns the very same statement object as getInsertStatement, so binding one binds the
     * other.
     */
    public SQLiteStatement getReplaceStatement() {
        return getInsertStatement();
    }
}
