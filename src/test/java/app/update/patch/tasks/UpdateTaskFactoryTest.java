/*
 * Runs the update flow end to end through UpdateFixture. The cases are a first install, a later
 * run that patches or falls back to the full package, a check against a stopped server, and
 * per-channel failures. Server files sit at channel/version/name, and a patch from version 1 is
 * named 1.patch. Every test sets fixture itself, because stopServer stops its server after each
 * test.
 */
package app.update.patch.tasks;

import static app.update.patch.tasks.UpdateFixture.patch;
import static app.update.patch.tasks.UpdateFixture.text;
import static app.update.patch.tasks.UpdateFixture.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateTaskFactoryTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private UpdateFixture fixture;

    @After
    public void stopServer() {
        fixture.server.stop();
    }

    private void serveVersionOne() throws Exception {
        // web is served as a zip archive, and conf as a single JSON file.
        fixture.serve("web/1/web.zip", zip("index.html", "v1", "old.txt", "old"));
        fixture.serve("conf/1/conf.json", text("{\"v\":1}"));
    }

    @Test
    public void firstRunInstallsEachChannelsFullPackage() throws Exception {
        fixture = new UpdateFixture(temp.getRoot(), "web", "conf");
        serveVersionOne();

        List<?> result = (List<?>) fixture.run();

        // Pairs of channel and installed version come back in no fixed order, so they are compared
        // as sets.
        assertEquals(new HashSet<>(Arrays.asList(new Pair<>("web", 1L), new Pair<>("conf", 1L))), new HashSet<>(result));
        // The web archive is unpacked into web/1 and also kept as web/1.zip; the conf file is
        // placed in conf/1.
        assertEquals("v1", fixture.read("web/1/index.html"));
        assertTrue(fixture.installed("web/1.zip").isFile());
        assertEquals("{\"v\":1}", fixture.read("conf/1/conf.json"));
        // Nothing is installed yet, so both channels report empty local lists, and the check finds
        // 2 packages.
        assertEquals("checkSuccess {conf=[], web=[]} 2", fixture.events.get(0));
        assertTrue(fixture.events.containsAll(Arrays.asList("downloadSuccess web@1", "updateSuccess web@1",
                "progress web 1", "downloadSuccess conf@1", "updateSuccess conf@1", "progress conf 1")));
    }

    @Test
    public void laterRunAppliesThePatchOrFallsBackToTheFullPackageAndCleansOldVersions() throws Exception {
        fixture = new UpdateFixture(temp.getRoot(), "web", "conf");
        serveVersionOne();
        // This first run installs version 1, which the patches below start from.
        fixture.run();
        byte[] web2 = zip("index.html", "v2", "new.txt", "new");
        fixture.serve("web/2/web.zip", web2);
        // Because zip entry times are fixed, the rebuilt version 1 archive matches the installed
        // web/1.zip byte for byte.
        fixture.serve("web/2/1.patch", patch(zip("index.html", "v1", "old.txt", "old"), web2));
        fixture.serve("conf/2/conf.json", text("{\"v\":2}"));
        // a patch that does not apply
        fixture.serve("conf/2/1.patch", text("not a bsdiff patch"));
        // web can only update through its patch
        fixture.afterCheck = () -> new File(fixture.serverDir, "web/2/web.zip").delete();
        fixture.events.clear();

        fixture.run();

        // Each channel now reports its local version 1, shown as Pair{1 1}.
        assertEquals("checkSuccess {conf=[Pair{1 1}], web=[Pair{1 1}]} 2", fixture.events.get(0));
        assertEquals("v2", fixture.read("web/2/index.html"));
        assertEquals("new", fixture.read("web/2/new.txt"));
        // old.txt must be absent, so version 2 is unpacked fresh from the patched archive rather
        // than laid over version 1.
        assertFalse(fixture.installed("web/2/old.txt").exists());
        // The version 1 directory and archive are removed, leaving only 2 and 2.zip.
        assertEquals(new HashSet<>(Arrays.asList("2", "2.zip")), new HashSet<>(Arrays.asList(fixture.installed("web").list())));
        assertEquals("{\"v\":2}", fixture.read("conf/2/conf.json"));
        assertEquals(Arrays.asList("2"), Arrays.asList(fixture.installed("conf").list()));
        // conf's patch fails with updateFailed conf@2, and then its full package downloads and
        // installs.
        assertTrue(fixture.events.containsAll(Arrays.asList("updateSuccess web@2", "updateFailed conf@2",
                "downloadSuccess conf@2", "updateSuccess conf@2", "progress conf 2")));
        assertFalse(fixture.events.contains("updateFailed web@2"));
    }

    @Test
    public void unreachableServerFailsTheCheck() throws Exception {
        fixture = new UpdateFixture(temp.getRoot(), "web");
        // Stopping the server before the run makes the check fail.
        fixture.server.stop();

        try {
            fixture.run();
            fail("the run must fail");
        } catch (Exception expected) {
        }

        // The check failure is the only event; no channel goes on to download.
        assertEquals(Arrays.asList("checkFailed {web=[]}"), fixture.events);
    }

    @Test
    public void badChecksumOrServerErrorFailsOnlyThatChannel() throws Exception {
        fixture = new UpdateFixture(temp.getRoot(), "web", "conf", "extra");
        serveVersionOne();
        fixture.serve("extra/1/extra.txt", text("extra"));
        fixture.afterCheck = () -> {
            // Appending a byte after the check makes web.zip differ from what the check described,
            // so its download succeeds but its update fails.
            try (FileOutputStream out = new FileOutputStream(new File(fixture.serverDir, "web/1/web.zip"), true)) {
                out.write(0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Deleting conf.json makes conf's download fail on the server.
            new File(fixture.serverDir, "conf/1/conf.json").delete();
        };

        try {
            fixture.run();
            fail("the run must fail");
        } catch (Exception expected) {
        }

        // extra still installs, even though the run as a whole throws.
        assertEquals("extra", fixture.read("extra/1/extra.txt"));
        // A failed channel leaves no version directory behind.
        assertFalse(fixture.installed("web/1").exists());
        assertFalse(fixture.installed("conf/1").exists());
        assertTrue(fixture.events.containsAll(Arrays.asList("downloadSuccess web@1", "updateFailed web@1",
                "downloadFailed conf@1", "channelFailed", "updateSuccess extra@1")));
        // web's update failed, so no progress is reported for it.
        assertFalse(fixture.events.contains("progress web 1"));
    }
}
