/*
 * Checks that after DebugLog.enable(), debug logs all its arguments as one JSON array under the
 * given tag, which Robolectric's ShadowLog captures.
 */
package app.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @Test
    public void logsTheArgumentsAsJsonOnceEnabled() {
        DebugLog.enable();
        DebugLog.debug("debug-log-test", "channel", 3, true);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("debug-log-test");
        assertEquals(1, logs.size());
        // Each argument keeps its JSON type: the string is quoted, and 3 and true stay bare.
        assertEquals("[\"channel\",3,true]", logs.get(0).msg);
    }
}
