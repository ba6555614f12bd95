/*
 * Drives Downloader end to end against a local AppTestServer, checking bytes on disk, status
 * codes, listener events and the Range headers the server records. Each test starts a task built
 * by task() and polls with AppTestServer.await until a status or event appears, then compares the
 * file with server.data. The server's slow, failures and shortBody switches stage pauses, failed
 * requests and truncated bodies. The statuses awaited are -3 once the file is complete, -2 after
 * pause, -1 after a failure, and 1 or 4 while a resumed worker runs.
 */
package com.ss.android.socialbase.downloader.downloader;

import static com.ss.android.socialbase.appdownloader.AppTestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.appdownloader.AppTestServer;
import com.ss.android.socialbase.downloader.cache.SqlDownloadCache;
import com.ss.android.socialbase.downloader.depend.BaseDownloadListener;
import com.ss.android.socialbase.downloader.depend.NotificationDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.handler.DownloadRunnable;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationService;
import com.ss.android.socialbase.downloader.notification.NotificationItem;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private static final String MIME = "application/octet-stream";

    private AppTestServer server;
    private Context context;
    private File dir;
    private Downloader downloader;

    /**
     * Records what a task's listener hears, in order.
     */
    static class Events extends BaseDownloadListener {
        /**
         * Listener calls may come from threads other than the test's, so names is copy-on-write
         * and error is volatile for the polling in await.
         */
        final List<String> names = new CopyOnWriteArrayList<>();
        volatile BaseException error;

        @Override
        public void onStart(DownloadInfo info) {
            names.add("start");
        }

        @Override
        public void onProgress(DownloadInfo info) {
            names.add("progress");
        }

        @Override
        public void onPause(DownloadInfo info) {
            names.add("pause");
        }

        @Override
        public void onSuccessed(DownloadInfo info) {
            names.add("success");
        }

        @Override
        public void onFailed(DownloadInfo info, BaseException e) {
            error = e;
            names.add("failed");
        }
    }

    @Before
    public void setUp() throws Exception {
        // 300 KiB of served data, which every byte comparison below checks against.
        server = new AppTestServer(300 * 1024);
        context = RuntimeEnvironment.getApplication();
        dir = Files.createTempDirectory("downloads").toFile();
        downloader = Downloader.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DownloadTask task(String name) {
        // Every task uses the same server and directory, so the file name alone tells tasks apart.
        // Callers add listeners, strategies or flags before startDownload.
        return Downloader.with(context).url(server.url(name)).name(name).savePath(dir.getPath()).mimeType(MIME);
    }

    private DownloadInfo info(int id) {
        return downloader.getDownloadInfo(id);
    }

    private int status(int id) {
        DownloadInfo info = info(id);
        // A missing record reads as status 0 and 0 bytes, so polling does not throw while a task
        // is unknown or already deleted.
        return info == null ? 0 : info.getStatus();
    }

    private long curBytes(int id) {
        DownloadInfo info = info(id);
        return info == null ? 0 : info.getCurBytes();
    }

    private byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    @Test
    public void downloadsInOneAndInSeveralChunksAndAnswersQueries() throws Exception {
        Events events = new Events();
        int one = task("one.bin").mainThreadListener(events).startDownload();
        await("one chunk", () -> events.names.contains("success"));
        assertArrayEquals(server.data, read("one.bin"));
        assertEquals(-3, status(one));
        assertEquals("start", events.names.get(0));
        assertTrue(events.names.contains("progress"));
        assertEquals("success", events.names.get(events.names.size() - 1));
        // No Range header was recorded, so the default single-chunk download made a plain request.
        assertTrue(server.ranges.isEmpty());

        // The strategy returns 3 for any length, so the body is fetched in three ranged requests.
        int three = task("three.bin").setChunkStrategy(length -> 3).startDownload();
        await("three chunks", () -> status(three) == -3);
        assertArrayEquals(server.data, read("three.bin"));
        assertEquals(3, server.ranges.size());

        // Lookups by URL and directory, by URL alone, and of finished infos by MIME type all
        // resolve to the ids that startDownload returned.
        assertEquals(one, downloader.getDownloadInfo(server.url("one.bin"), dir.getPath()).getId());
        assertEquals(three, downloader.getDownloadInfoList(server.url("three.bin")).get(0).getId());
        List<Integer> finished = new java.util.ArrayList<>();
        for (DownloadInfo info : downloader.getFinishedDownloadInfos(MIME)) {
            finished.add(info.getId());
        }
        assertTrue(finished.containsAll(java.util.Arrays.asList(one, three)));
    }

    @Test
    public void pausedDownloadResumesFromTheOffsetItReached() throws Exception {
        // A slow server keeps the download running long enough to pause it partway through.
        server.slow = true;
        Events events = new Events();
        int id = task("paused.bin").mainThreadListener(events).startDownload();
        await("first bytes", () -> curBytes(id) > 0);
        downloader.pause(id);
        await("pause", () -> status(id) == -2);
        // The pause must land before the end, or the resume would have no offset to continue from.
        assertTrue(curBytes(id) < server.data.length);

        // resumed at once, while the paused worker may still be writing its last block
        downloader.resume(id);
        await("resumed worker", () -> status(id) == 1 || status(id) == 4);
        // the paused worker has ended by now and left the resumed one in the engine
        assertTrue(DownloadHandlerRouter.getInstance().isTaskRunning(id));
        server.slow = false;
        await("resumed download", () -> status(id) == -3);
        assertArrayEquals(server.data, read("paused.bin"));
        String range = server.ranges.get(server.ranges.size() - 1);
        // The last request must start past zero. A resume from 0 would pass the byte comparison
        // but fail this check.
        assertTrue(range, range.startsWith("bytes=") && !range.startsWith("bytes=0-"));
        assertTrue(events.names.contains("pause"));
    }

    @Test
    public void canceledDownloadLeavesNeitherFileNorRecord() throws Exception {
        server.slow = true;
        int id = task("canceled.bin").startDownload();
        await("first bytes", () -> curBytes(id) > 0);
        downloader.cancel(id);
        SqlDownloadCache database = new SqlDownloadCache();
        // Cancel completes asynchronously, so the test polls until the worker has stopped, the
        // in-memory and database records are gone, and the file is deleted.
        await("cancel", () -> !DownloadRunnable.isRunning(id) && info(id) == null && database.queryInfo(id) == null
                && !new File(dir, "canceled.bin").exists());
    }

    @Test
    public void restartWhileTheFailedWorkerReportsIsTaken() throws Exception {
        // The server fails one request, which reaches the sub-listener's onFailed.
        server.failures = 1;
        int id = task("failed.bin").putSubListener(1, new BaseDownloadListener() {
            @Override
            public void onFailed(DownloadInfo info, BaseException e) {
                // on the failed worker's thread, before it has ended
                downloader.restart(info.getId());
            }
        }).startDownload();
        // Passing shows that a restart issued inside the failing worker's callback is carried out,
        // not dropped when that worker ends.
        await("restarted download", () -> status(id) == -3);
        assertArrayEquals(server.data, read("failed.bin"));
    }

    @Test
    public void serverErrorAndShortBodyFailWithTheirCodesAndRestartFinishes() throws Exception {
        server.failures = 1;
        Events events = new Events();
        int id = task("flaky.bin").mainThreadListener(events).startDownload();
        await("failure", () -> events.error != null);
        // A server error surfaces as code 1004 and leaves status -1. restart then downloads the
        // whole file from there.
        assertEquals(1004, events.error.getErrorCode());
        assertEquals(-1, status(id));
        downloader.restart(id);
        await("restarted download", () -> status(id) == -3);
        assertArrayEquals(server.data, read("flaky.bin"));

        // A body shorter than the server promises fails with 1051 instead.
        server.shortBody = true;
        Events shortEvents = new Events();
        task("short.bin").mainThreadListener(shortEvents).startDownload();
        await("short body", () -> shortEvents.error != null);
        assertEquals(1051, shortEvents.error.getErrorCode());
    }

    @Test
    public void everyFailedTaskOfTheGivenCategoriesRestarts() throws Exception {
        // four, as the router asks the engine once for each side and each pass used to skip every
        // other task
        server.failures = 4;
        int[] ids = new int[4];
        for (int i = 0; i < ids.length; i++) {
            Events events = new Events();
            // Each task is awaited until it fails before the next starts, so all four have failed
            // before the category restart runs.
            ids[i] = task("failed" + i + ".bin").mimeType("application/x-restart").mainThreadListener(events).startDownload();
            await("failure " + i, () -> events.error != null);
        }
        // Only failed tasks whose MIME type is in this list are restarted.
        downloader.restartFailedByCategory(java.util.Collections.singletonList("application/x-restart"));
        await("all restarted", () -> status(ids[0]) == -3 && status(ids[1]) == -3 && status(ids[2]) == -3 && status(ids[3]) == -3);
        assertArrayEquals(server.data, read("failed3.bin"));
    }

    @Test
    public void pausedDownloadIsRestoredAndResumedByIdAfterTheEngineRestarts() throws Exception {
        server.slow = true;
        int id = task("restored.bin").startDownload();
        await("first bytes", () -> curBytes(id) > 0);
        downloader.pause(id);
        // Waiting for the worker to stop as well as for status -2 ensures curBytes is final before
        // it is read.
        await("pause", () -> status(id) == -2 && !DownloadRunnable.isRunning(id));
        long reached = curBytes(id);
        server.slow = false;

        // After the engine restarts, the paused task comes back from storage as -2 and resumes
        // under its old id.
        AppTestServer.restartEngine();
        await("restore", () -> status(id) == -2);
        downloader.resume(id);
        await("resumed download", () -> status(id) == -3);
        assertArrayEquals(server.data, read("restored.bin"));
        // The resumed request starts exactly at the byte count reached before the restart.
        assertTrue(server.ranges.get(server.ranges.size() - 1).startsWith("bytes=" + reached + "-"));
    }

    @Test
    public void runningDownloadPostsAProgressNotification() throws Exception {
        // The id is computed from URL and directory before starting, so the notification item and
        // the status checks use the id the download will get.
        final int id = DownloadComponentManager.generateDownloadId(server.url("shown.bin"), dir.getPath());
        task("shown.bin").showNotification(true).monitor(new NotificationDownloadListener() {
            @Override
            protected NotificationItem createNotificationItem() {
                return new NotificationItem(id, "shown.bin");
            }
        }).startDownload();
        final Intent[] progress = new Intent[1];
        await("progress notification", () -> {
            Intent intent;
            // Each poll drains every started-service intent and keeps the last one whose status
            // extra is 4.
            while ((intent = shadowOf((Application) DownloadComponentManager.getAppContext()).getNextStartedService()) != null) {
                if (intent.getIntExtra("DOWNLOAD_NOTIFICATION_EXTRA_STATUS", 0) == 4) {
                    progress[0] = intent;
                }
            }
            return progress[0] != null;
        });
        await("download", () -> status(id) == -3);
        // The captured intent is replayed into a real DownloadNotificationService, which posts the
        // notification under the task id.
        Robolectric.buildService(DownloadNotificationService.class, progress[0]).create().startCommand(0, 1);
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
        assertNotNull(notification);
        // The progress maximum is 100 while the file is 300 KiB, so progress is not shown in
        // bytes.
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }
}
