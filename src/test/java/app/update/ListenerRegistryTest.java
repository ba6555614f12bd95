/*
 * Runs the update flow from UpdateFixture for one channel, "conf", with listeners added per task
 * class, and checks the order of their calls. Listeners on the same class are expected in the
 * order they were added. The download step's calls are expected to fall between the scan step's
 * success and finish.
 */
package app.update;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.update.patch.tasks.UpdateFixture;
import gecko.update.task.LocalVersionScanTask;
import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;
import sdk.core.lib.common.util.pipeline.listener.TaskListener;
import sdk.core.lib.common.util.update.task.file.full.FullDownloadTask;

@RunWith(RobolectricTestRunner.class)
public class ListenerRegistryTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Synchronized, so listener calls are recorded whatever thread makes them.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    /**
     * Returns a listener that records "<name> start", "<name> success" or "<name> finish".
     */
    private TaskListener recorder(final String name) {
        return new TaskListener() {
            @Override
            public <T> void onStart(InterceptorChain<T> chain, Interceptor interceptor) {
                seen.add(name + " start");
            }

            @Override
            public <T> void onSuccess(InterceptorChain<T> chain, Interceptor interceptor) {
                seen.add(name + " success");
            }

            @Override
            public <T> void onFinish(InterceptorChain<T> chain, Interceptor interceptor) {
                seen.add(name + " finish");
            }
        };
    }

    @Test
    public void registeredListenersHearTheirSteps() throws Exception {
        UpdateFixture fixture = new UpdateFixture(temp.getRoot(), "conf");
        // Serving version 1 gives the run a full download to do.
        fixture.serve("conf/1/conf.json", UpdateFixture.text("{}"));
        fixture.registry.addListener(LocalVersionScanTask.class, recorder("scan"));
        fixture.registry.addListener(FullDownloadTask.class, recorder("download"));
        fixture.registry.addListener(FullDownloadTask.class, recorder("download2"));
        try {
            fixture.run();
        } finally {
            // Stops the server even when the run throws.
            fixture.server.stop();
        }

        // For example, "download2 start" follows "download start", and "scan finish" comes last,
        // after both download finishes.
        assertEquals(Arrays.asList("scan start", "scan success", "download start", "download2 start",
                "download success", "download2 success", "download finish", "download2 finish", "scan finish"), seen);
    }
}
