/*
 * Exercises EventStore and ActionStore over the same AnalyticsDbHelper database. Each add returns
 * a positive row id, or -1 for a null action; counts and reads return the stored rows in insertion
 * order; clearing one store leaves the other store's rows in place. The last step holds a read
 * connection from the shared helper while a store writes, then reads the row through that
 * connection, so a store that finishes its work must leave open a connection another caller still
 * holds.
 */
package analytics.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.eclicks.adstatistic.model.AnalyticsAction;
import cn.eclicks.adstatistic.model.AnalyticsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsStoresTest {

    @Test
    public void storesCountsReadsAndClearsEventsAndActions() {
        Application app = RuntimeEnvironment.getApplication();
        EventStore events = EventStore.getInstance(app);
        ActionStore actions = ActionStore.getInstance(app);
        // Both stores are singletons over one database that may hold rows from earlier tests, so
        // both tables are emptied first.
        events.clearEvents();
        actions.clearActions();

        assertTrue(events.addEvent(new AnalyticsEvent("show", "pos-1", "1000")) > 0);
        assertTrue(events.addEvent(new AnalyticsEvent("click", "pos-2", "2000")) > 0);
        assertTrue(actions.addAction(new AnalyticsAction("open", "3000")) > 0);
        // A null action is refused with -1 rather than an exception.
        assertEquals(-1, actions.addAction(null));

        assertEquals(2, events.getEventCount());
        List<AnalyticsEvent> read = events.getEvents();
        // Index 1 holds the second event added, which shows reads come back in insertion order.
        assertEquals("click", read.get(1).getType());
        assertEquals("pos-2", read.get(1).getPosId());
        assertEquals("2000", read.get(1).getCreateTime());
        assertEquals(1, actions.getActionCount());
        assertEquals("open", actions.getActions().get(0).getName());
        assertEquals("3000", actions.getActions().get(0).getCtime());

        events.clearEvents();
        assertEquals(0, events.getEventCount());
        assertEquals(1, actions.getActionCount());
        actions.clearActions();
        assertTrue(actions.getActions().isEmpty());

        // a store done with the shared connection leaves it open for another still using it
        AnalyticsDbHelper helper = AnalyticsDbHelper.getInstance(app);
        // Opened before the store writes and still used after it, so the store's own open and
        // close must not end this connection.
        SQLiteDatabase reading = helper.openReadDatabase();
        assertTrue(actions.addAction(new AnalyticsAction("open", "4000")) > 0);
        assertEquals(1, DatabaseUtils.queryNumEntries(reading, AnalyticsDbHelper.TABLE_NAME_ACTIONS));
        // The test opened this connection, so the test releases it.
        helper.closeDatabase();
    }
}
