/*
 * Checks that once ModuleBinder.bindAll has attached to the fixture's registry and holder, a run
 * hands the holder's JSON callback exactly one statistics record per channel. The records carry
 * the download and verify outcomes, the access key, the URL and the network, for both a channel
 * that succeeds and one that fails.
 */
package app.update.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import app.update.patch.tasks.UpdateFixture;

@RunWith(RobolectricTestRunner.class)
public class ModuleBinderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void eachChannelGetsOneRecordOfItsUpdate() throws Exception {
        UpdateFixture fixture = new UpdateFixture(temp.getRoot(), "web", "conf");
        fixture.serve("web/1/web.zip", UpdateFixture.zip("index.html", "v1"));
        fixture.serve("conf/1/conf.json", UpdateFixture.text("{}"));
        // Removing conf.json after the check makes conf's full download fail while web's succeeds.
        fixture.afterCheck = () -> new File(fixture.serverDir, "conf/1/conf.json").delete();
        final Map<String, JSONObject> records = Collections.synchronizedMap(new TreeMap<>());
        fixture.holder.setJsonCallback((json, statistics) -> {
            // put returns the earlier record for that channel, so a second record for the same
            // channel fails this assertion.
            assertEquals(null, records.put(statistics.optString("channel"), statistics));
        });
        ModuleBinder.bindAll(fixture.registry, fixture.holder);
        try {
            // The run throws because conf fails.
            fixture.run();
        } catch (Exception expected) {
            // conf fails
        } finally {
            fixture.server.stop();
        }

        // TreeMap sorts the channel names.
        assertEquals("[conf, web]", records.keySet().toString());
        JSONObject web = records.get("web");
        assertTrue(web.getBoolean("full_download_ok"));
        assertTrue(web.getBoolean("full_verify_ok"));
        assertEquals("key", web.getString("access_key"));
        // The full package URL is expected under the server URL followed by "/files/web/1/".
        assertTrue(web.getString("full_url").startsWith(fixture.server.url() + "/files/web/1/"));
        assertFalse(web.getString("network").isEmpty());
        JSONObject conf = records.get("conf");
        assertFalse(conf.getBoolean("full_download_ok"));
        // conf's single failed download attempt is listed once.
        assertEquals(1, conf.getJSONArray("full_download_fails").length());
    }
}
