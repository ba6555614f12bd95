package analytics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DB 操作
 */
class AnalyticsDbHelper extends SQLiteOpenHelper {

    // Database Info
    private static final String DATABASE_NAME = "ad_analytics.db";
    /**
     * Raising this runs onUpgrade on devices with an older file; only version 1 is handled there.
     */
    private static final int DATABASE_VERSION = 2;

    private static AnalyticsDbHelper sInstance = null;
    private static final Object lock = new Object();
    /**
     * One connection shared by both stores; it is null after the last user's closeDatabase and
     * reopened on demand.
     */
    private SQLiteDatabase database = null;
    /** How many store operations have opened the connection and not yet closed it. */
    private int openCount = 0;

    public static AnalyticsDbHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new AnalyticsDbHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Closes and forgets the shared connection once no other operation still uses it; does nothing
     * when it is already null or closed.
     */
    public synchronized void closeDatabase() {
        if (database != null && --openCount == 0) {
            if (database.isOpen()) {
                database.close();
                database = null;
            }
        }
    }

    public synchronized SQLiteDatabase openReadDatabase() {
        // Reuses the open connection, so a read after a write may return the writable handle.
        if (database == null || database != null && !database.isOpen()) {
            // Goes through sInstance rather than this, so getInstance must already have run.
            database = sInstance.getReadableDatabase();
        }
        openCount++;
        return database;
    }

    public synchronized SQLiteDatabase openWriteDatabase() {
        if (database == null || database != null && !database.isOpen()) {
            database = sInstance.getWritableDatabase();
        }
        openCount++;
        return database;
    }

    // Database table info
    static final String TABLE_NAME_EVENTS = "event_log";
    /**
     * Both tables share the same id and create_time column names.
     */
    static final String TABLE_NAME_ACTIONS = "event_action";

    // Table Columns
    static final String COLUMN_NAME_ID = "_id";
    //事件类型
    static final String COLUMN_NAME_TYPE = "type";
    //广告位id
    static final String COLUMN_NAME_POS_ID = "pos_id";
    static final String COLUMN_NAME_CTIME = "create_time";
    //事件行为标识
    static final String COLUMN_NAME_KEY = "action_key";

    private AnalyticsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Called when the database is created for the FIRST time.
    // If a database already exists on disk with the same DATABASE_NAME, this method will NOT be called.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Drops come first so that a leftover table with an old layout is rebuilt with these
        // columns.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EVENTS + ";");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_EVENTS + " ("
            + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + COLUMN_NAME_TYPE + " TEXT,"
            + COLUMN_NAME_POS_ID + " TEXT,"
            + COLUMN_NAME_CTIME + " TEXT" + ");");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ACTIONS + ";");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ACTIONS + " ("
            + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + COLUMN_NAME_KEY + " TEXT,"
            + COLUMN_NAME_CTIME + " TEXT" + ");");
    }

    // Called when the database needs to be upgraded.
    // This method will only be called if a database already exists on disk with the same DATABASE_NAME,
    // but the DATABASE_VERSION is different than the version of the database that exists on disk.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1 only the actions table is rebuilt, losing its rows; the events table is
        // kept as is.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ACTIONS + ";");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ACTIONS + " ("
                + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + COLUMN_NAME_KEY + " TEXT,"
                + COLUMN_NAME_CTIME + " TEXT" + ");");
        }
    }
}
