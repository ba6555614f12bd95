/*
 * Stores analytics events, each a type, an ad position id and a creation time, in the events table
 * of the SQLite helper it shares with ActionStore, with one store per process. Every method opens
 * the connection through the helper, does its work, and calls closeDatabase in a finally block, so
 * the helper's open count stays balanced even when the query throws. Failures are printed or
 * ignored, never thrown: reads fall back to a partial list or zero, and writes to false or -1.
 */
package analytics.storage;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.eclicks.adstatistic.model.AnalyticsEvent;

import java.util.ArrayList;

/**
 * Event 事件存储
 */
public class EventStore {

    /**
     * Built lazily, once, from the application context, so the store does not hold an activity.
     */
    private static EventStore sInstance = null;

    private AnalyticsDbHelper dbHelper = null;

    public static EventStore getInstance(Application application) {
        if (sInstance == null) {
            synchronized (EventStore.class) {
                if (sInstance == null) {
                    sInstance = new EventStore(application.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private EventStore(Context context) {
        // This is the same helper ActionStore uses, so the connection closes only after the last
        // open operation in either store calls closeDatabase.
        dbHelper = AnalyticsDbHelper.getInstance(context);
    }

    /**
     * Removes every stored event. Errors are printed and swallowed, and false tells the caller that
     * the table may not be empty.
     */
    public boolean clearEvents() {
        SQLiteDatabase database = dbHelper.openWriteDatabase();
        try {
            database.delete(AnalyticsDbHelper.TABLE_NAME_EVENTS, null, null);
            // The finally block still runs closeDatabase before this value reaches the caller.
            return true;
        } catch (Exception e) {
            // TODO: just catch the exception.
            e.printStackTrace();
        } finally {
            dbHelper.closeDatabase();
        }
        return false;
    }

    public ArrayList<AnalyticsEvent> getEvents() {
        SQLiteDatabase database = dbHelper.openReadDatabase();
        ArrayList<AnalyticsEvent> events = new ArrayList<AnalyticsEvent>();
        try {
            Cursor cursor = database.query(AnalyticsDbHelper.TABLE_NAME_EVENTS, null, null, null,
                null, null, null, null);

            // An empty table skips the loop; otherwise it reads rows until moveToNext fails.
            while (cursor.getCount() > 0) {
                // Example: with two rows, moveToNext succeeds twice and then fails, and the break
                // is the only exit because getCount stays above zero.
                if (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    // Only type, pos_id and create_time are read, in that constructor order; the
                    // _id column is ignored.
                    events.add(new AnalyticsEvent(values.getAsString(AnalyticsDbHelper
                        .COLUMN_NAME_TYPE), values.getAsString(AnalyticsDbHelper.COLUMN_NAME_POS_ID),
                        values.getAsString(AnalyticsDbHelper.COLUMN_NAME_CTIME)));
                } else {
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            // TODO: just catch the exception.
            e.printStackTrace();
        } finally {
            dbHelper.closeDatabase();
        }
        return events;
    }

    public int getEventCount() {
        SQLiteDatabase database = dbHelper.openReadDatabase();
        int count = 0;
        try {
            Cursor cursor = database.query(AnalyticsDbHelper.TABLE_NAME_EVENTS, null, null, null,
                null, null, null, null);
            // Counts by running a query over the whole table. An exception leaves count at 0,
            // which looks the same as an empty table.
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
        } finally {
            dbHelper.closeDatabase();
        }
        return count;
    }

    public long addEvent(AnalyticsEvent event) {
        SQLiteDatabase database = dbHelper.openWriteDatabase();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(AnalyticsDbHelper.COLUMN_NAME_TYPE, event.getType());
            values.put(AnalyticsDbHelper.COLUMN_NAME_POS_ID, event.getPosId());
            values.put(AnalyticsDbHelper.COLUMN_NAME_CTIME, event.getCreateTime());
            // insert returns the new row id, or -1 when the row was not written, the same value
            // left when an exception is thrown.
            id = database.insert(AnalyticsDbHelper.TABLE_NAME_EVENTS, null, values);
        } catch (Exception e) {
            // return -1, and ignore the exception
        } finally {
            // Releases this call's use of the connection shared with ActionStore; the last user closes it.
            dbHelper.closeDatabase();
        }
        return id;
    }
}
