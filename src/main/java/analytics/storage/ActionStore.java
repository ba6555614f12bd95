/*
 * Stores analytics actions, each a name and a creation time, in the actions table of the shared
 * SQLite helper, with one store per process. Every method opens the connection through the helper,
 * does its work, and calls closeDatabase in a finally block, so each open is matched by one close
 * even when the query throws. Errors are swallowed: reads return what was gathered so far or zero,
 * and writes report failure as false or -1.
 */
package analytics.storage;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.eclicks.adstatistic.model.AnalyticsAction;

import java.util.ArrayList;

/**
 * Actions 存储
 */
public class ActionStore {

    /**
     * Created lazily, once, from the application context, so the store does not hold an activity.
     */
    private static ActionStore sInstance = null;

    private AnalyticsDbHelper dbHelper = null;

    public static ActionStore getInstance(Application application) {
        if (sInstance == null) {
            synchronized (ActionStore.class) {
                if (sInstance == null) {
                    sInstance = new ActionStore(application.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private ActionStore(Context context) {
        // The helper is shared with EventStore, so both stores use one connection and one open
        // count.
        dbHelper = AnalyticsDbHelper.getInstance(context);
    }

    /**
     * Removes every stored action. Any failure is printed and swallowed, and false tells the caller
     * that rows may remain.
     */
    public boolean clearActions() {
        SQLiteDatabase database = dbHelper.openWriteDatabase();
        try {
            database.delete(AnalyticsDbHelper.TABLE_NAME_ACTIONS, null, null);
            // The finally block still runs closeDatabase before this value is returned.
            return true;
        } catch (Exception e) {
            // TODO: just catch the exception.
            e.printStackTrace();
        } finally {
            dbHelper.closeDatabase();
        }
        return false;
    }

    public ArrayList<AnalyticsAction> getActions() {
        SQLiteDatabase database = dbHelper.openReadDatabase();
        ArrayList<AnalyticsAction> actions = new ArrayList<AnalyticsAction>();
        try {
            Cursor cursor = database.query(AnalyticsDbHelper.TABLE_NAME_ACTIONS, null, null, null,
                null, null, null, null);

            // An empty table skips the loop; otherwise it reads rows until moveToNext fails.
            while (cursor.getCount() > 0) {
                // Example: with three rows, moveToNext succeeds three times, then fails and
                // breaks. getCount stays above zero the whole time, so the break is the only way
                // out of the loop.
                if (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    // Only the action_key and create_time columns are read, in that constructor
                    // order; _id is ignored.
                    actions.add(new AnalyticsAction(values.getAsString(AnalyticsDbHelper
                        .COLUMN_NAME_KEY), values.getAsString(AnalyticsDbHelper.COLUMN_NAME_CTIME)));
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
        return actions;
    }

    public int getActionCount() {
        SQLiteDatabase database = dbHelper.openReadDatabase();
        int count = 0;
        try {
            Cursor cursor = database.query(AnalyticsDbHelper.TABLE_NAME_ACTIONS, null, null, null,
                null, null, null, null);
            // Counts by running a query over the whole table. A failure leaves count at 0, which
            // looks the same as an empty table.
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
        } finally {
            dbHelper.closeDatabase();
        }
        return count;
    }


    public long addAction(AnalyticsAction action) {
        SQLiteDatabase database = dbHelper.openWriteDatabase();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(AnalyticsDbHelper.COLUMN_NAME_KEY, action.getName());
            values.put(AnalyticsDbHelper.COLUMN_NAME_CTIME, action.getCtime());
            // insert returns the new row id, or -1 when the row was not written, which matches the
            // starting value left after an exception.
            id = database.insert(AnalyticsDbHelper.TABLE_NAME_ACTIONS, null, values);
        } catch (Exception e) {
            // return -1, and ignore the exception
        } finally {
            // Releases this call's use of the shared connection; the last user closes it.
            dbHelper.closeDatabase();
        }
        return id;
    }
}
