/*
 * Drives AppDownloader against a local AppTestServer that holds a fresh 200 KiB file for each
 * test, and observes the engine only through the download records that Downloader keeps by id.
 * Tests switch the server's slow, stall, failure and reset behaviours to reach each state. They
 * then check what handleDownloadAction does in that state, that a download cut off by a restarted
 * engine finishes by itself, that a retry waits its delay, that pause and resume change the
 * notification, and that a task can be added again from its record.
 */
package com.ss.android.socialbase.appdownloader;

import static com.ss.android.socialbase.appdownloader.AppTestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.handler.DownloadRunnable;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDownloaderTest {

    private AppTestServer server;
    private Application context;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // 200 × 1024 is 204800 bytes, sent in 50 blocks of 4096.
        server = new AppTestServer(200 * 1024);
        context = RuntimeEnvironment.getApplication();
        dir = context.getFilesDir();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every file is saved in the app's files dir under its own name, so each test uses a distinct
     * name and thus a distinct URL.
     */
    private DownloadTaskBuilder builder(String name) {
        return new DownloadTaskBuilder(context, server.url(name)).setSavePath(dir.getPath()).setFileName(name)
                .setName("Game").setTargetPackageName("com.example.game");
    }

    private DownloadInfo info(int id) {
        return Downloader.getInstance(context).getDownloadInfo(id);
    }

    private int status(int id) {
        DownloadInfo info = info(id);
        // A missing record reads as status 0, so a poll waiting for another status keeps going
        // instead of failing on null.
        return info == null ? 0 : info.getStatus();
    }

    private byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    /**
     * Paused, and its download has stopped writing.
     */
    private void awaitPaused(int id) throws InterruptedException {
        // The status can read paused before the download thread has stopped, so both conditions
        // are awaited.
        await("pause", () -> status(id) == -2 && !DownloadRunnable.isRunning(id));
    }

    /**
     * The notification the engine sent next with this status, or null.
     */
    private Notification notification(int status) {
        Intent intent;
        // Each call drains started-service intents in order and discards those with other
        // statuses, so a later call cannot find a notification that an earlier call passed over.
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            if (intent.getIntExtra("DOWNLOAD_NOTIFICATION_EXTRA_STATUS", 0) == status) {
                return intent.getParcelableExtra("DOWNLOAD_NOTIFICATION_BUNDLE_EXTRA");
            }
        }
        return null;
    }

    @Test
    public void addsTaskFromBuilderAndFindsItsRecordByUrl() throws Exception {
        String url = server.url("game.apk");
        int id = AppDownloader.getInstance().addDownloadTask(builder("game.apk"));
        // The id is derived from the URL and the save path, so the same URL in the same directory
        // gives the same id.
        assertEquals(DownloadComponentManager.generateDownloadId(url, dir.getPath()), id);
        await("download", () -> status(id) == -3);
        assertArrayEquals(server.data, read("game.apk"));
        DownloadInfo info = info(id);
        assertEquals("Game", info.getTitle());
        assertEquals("application/vnd.android.package-archive", info.getMimeType());
        assertEquals(AppDownloadConstants.Http.DEFAULT_USER_AGENT, server.userAgents.get(server.userAgents.size() - 1));

        assertEquals(id, AppDownloader.getInstance().getAppDownloadInfo(context, url).getId());
        assertNull(AppDownloader.getInstance().getAppDownloadInfo(context, server.url("other.apk")));
        // A builder with an empty URL is refused with id 0.
        assertEquals(0, AppDownloader.getInstance().addDownloadTask(new DownloadTaskBuilder(context, "")));
    }

    @Test
    public void actsOnTaskByItsStatus() throws Exception {
        // With slow on, the server pauses 20 ms after each 4096-byte block, about one second for
        // the whole file, which leaves time to act mid-download.
        server.slow = true;
        int id = AppDownloader.getInstance().addDownloadTask(builder("slow.apk"));
        await("first bytes", () -> info(id) != null && info(id).getCurBytes() > 0);
        // Passing a running task's current status pauses it.
        AppDownloader.getInstance().handleDownloadAction(context, id, status(id));
        awaitPaused(id);

        server.slow = false;
        // Acting on a task in status -2 resumes it, and the resumed download ends with the full
        // bytes.
        AppDownloader.getInstance().handleDownloadAction(context, id, -2);
        await("resumed download", () -> status(id) == -3);
        assertArrayEquals(server.data, read("slow.apk"));

        PackageInfo apk = new PackageInfo();
        apk.packageName = "com.example.game";
        // The shadow package manager is told that the finished file holds the target package and
        // that install requests are allowed, so acting on status -3 starts an ACTION_VIEW
        // installer activity.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(new File(dir, "slow.apk").getPath(), apk);
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        AppDownloader.getInstance().handleDownloadAction(context, id, -3);
        Intent[] started = new Intent[1];
        await("installer", () -> (started[0] = shadowOf(context).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());

        // The first request, the HEAD, gets a 500 and leaves the task in status -1; acting on that
        // status starts it again against a server that no longer fails.
        server.failures = 1;
        int failed = AppDownloader.getInstance().addDownloadTask(builder("flaky.apk"));
        await("failure", () -> status(failed) == -1);
        AppDownloader.getInstance().handleDownloadAction(context, failed, -1);
        await("restarted download", () -> status(failed) == -3);
        assertArrayEquals(server.data, read("flaky.apk"));
    }

    @Test
    public void downloadCutOffByTheProcessEndGoesOnByItselfAfterStartUp() throws Exception {
        server.stall = true;
        int id = AppDownloader.getInstance().addDownloadTask(builder("cut.apk"));
        // The server clears stall once half the file is written and holds back the rest until it
        // stops, so the engine restarts mid-download.
        await("half the file", () -> !server.stall);

        AppTestServer.restartEngine();
        // The restarted engine first reports status -5 for the record and then finishes the file
        // on its own.
        await("restore", () -> status(id) == -5);
        await("download started again", () -> status(id) == -3);
        assertArrayEquals(server.data, read("cut.apk"));
    }

    @Test
    public void retryAfterAResetWaitsTheConfiguredDelay() throws Exception {
        server.resets = 1;
        // One GET is reset after its first block; with two retries and a 3000 ms delay listed for
        // each, the retry must come at least three seconds later.
        int id = AppDownloader.getInstance().addDownloadTask(builder("reset.apk").setRetryTimes(2)
                .setNeedRetryDelay(true).setRetryDelayTimeArray("3000,3000"));
        await("download", () -> status(id) == -3);
        assertArrayEquals(server.data, read("reset.apk"));
        // HEAD, the GET that was reset, and its retry
        assertTrue(server.times.get(2) - server.times.get(1) >= 3000);
    }

    @Test
    public void pauseAndResumeReachTheNotification() throws Exception {
        server.slow = true;
        int id = AppDownloader.getInstance().addDownloadTask(builder("shown.apk").setShowNotification(true));
        await("first bytes", () -> info(id) != null && info(id).getCurBytes() > 0);
        AppDownloader.getInstance().handleDownloadAction(context, id, status(id));
        Notification[] shown = new Notification[1];
        await("paused notification", () -> (shown[0] = notification(-2)) != null);
        // The paused download's notification lacks FLAG_ONGOING_EVENT, so it can be dismissed.
        assertEquals(0, shown[0].flags & Notification.FLAG_ONGOING_EVENT);

        server.slow = false;
        AppDownloader.getInstance().handleDownloadAction(context, id, -2);
        await("resumed notification", () -> (shown[0] = notification(1)) != null);
        // The notification sent with status 1 on resume carries FLAG_ONGOING_EVENT again.
        assertEquals(Notification.FLAG_ONGOING_EVENT, shown[0].flags & Notification.FLAG_ONGOING_EVENT);
        await("download", () -> status(id) == -3);
    }

    @Test
    public void addsTaskAgainFromItsRecord() throws Exception {
        server.slow = true;
        int id = AppDownloader.getInstance().addDownloadTask(builder("again.apk").setExtras(new org.json.JSONObject().put("channel", "store")));
        await("first bytes", () -> info(id) != null && info(id).getCurBytes() > 0);
        // The task is paused through Downloader directly, and its stored record is then handed to
        // AppInstallUtils.
        Downloader.getInstance(context).pause(id);
        awaitPaused(id);
        DownloadInfo record = info(id);
        assertNotNull(record);

        server.slow = false;
        AppInstallUtils.addDownloadTask(record, true, false);
        await("download added again", () -> status(id) == -3);
        assertArrayEquals(server.data, read("again.apk"));
        assertEquals("Game", info(id).getTitle());
        // Both the title and the channel from the extras survive the task being added again from
        // its record.
        assertEquals("store", info(id).getChannel());
    }
}
