/*
 * Checks downloads with and without the independent-process download service. The first test binds
 * that service through a parcel-crossing binder, so a task flagged for the independent process
 * runs there while its listener still hears events locally. The second test simulates a lost
 * connection and checks that the proxy for the independent process then answers from the local
 * engine.
 */
package com.ss.android.socialbase.downloader.downloader;

import static com.ss.android.socialbase.appdownloader.AppTestServer.await;
import static com.ss.android.socialbase.downloader.model.DownloadAidlTaskTest.across;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;

import com.ss.android.socialbase.appdownloader.AppTestServer;
import com.ss.android.socialbase.downloader.impls.DownloadServiceProvider;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndependentProcessDownloadServiceTest {

    private AppTestServer server;
    private Context context;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer(200 * 1024);
        context = RuntimeEnvironment.getApplication();
        dir = Files.createTempDirectory("independent").toFile();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DownloadTask task(String name) {
        return Downloader.with(context).url(server.url(name)).name(name).savePath(dir.getPath());
    }

    @Test
    public void taskAskingForTheIndependentProcessRunsInItsServiceAndCallsBack() throws Exception {
        // A bindService for IndependentProcessDownloadService receives its binder wrapped by
        // across, so every call is marshalled as it would be between processes.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, IndependentProcessDownloadService.class),
                across(Robolectric.setupService(IndependentProcessDownloadService.class).onBind(null)));
        DownloaderTest.Events events = new DownloaderTest.Events();
        int id = task("independent.bin").needIndependentProcess(true).mainThreadListener(events).startDownload();
        await("download in the service", () -> events.names.contains("success"));

        DownloadService remote = DownloadServiceProvider.getService(true);
        assertTrue(remote.isServiceConnected());
        assertTrue(remote.isTaskFinished(id));
        // Besides the service's own answers, the router's cached flag for this id must be 1.
        assertEquals(1, DownloadHandlerRouter.getInstance().getCachedFlag(id));
        assertEquals("start", events.names.get(0));
        assertArrayEquals(server.data, Files.readAllBytes(new File(dir, "independent.bin").toPath()));
        // the service finds the file finished on disk, and its answer comes back through the binder
        assertTrue(remote.updateDownloadInfo(remote.getDownloadInfo(id)));
    }

    @Test
    public void unboundProxyAnswersFromTheLocalEngine() throws Exception {
        // the independent process went away, or was never bound
        ((ServiceConnection) DownloadComponentManager.getIndependentServiceHandler()).onServiceDisconnected(null);
        // Both services are fetched after the disconnect, so the remote one reflects the unbound
        // state.
        DownloadService remote = DownloadServiceProvider.getService(true);
        DownloadService local = DownloadServiceProvider.getService(false);
        int id = task("local.bin").startDownload();
        await("local download", () -> local.isTaskFinished(id));

        assertFalse(remote.isServiceConnected());
        // assertSame shows the unbound proxy hands back the local engine's own DownloadInfo
        // object, not a copy.
        assertSame(local.getDownloadInfo(id), remote.getDownloadInfo(id));
        assertEquals(-3, remote.getDownloadInfo(id).getStatus());
    }
}
