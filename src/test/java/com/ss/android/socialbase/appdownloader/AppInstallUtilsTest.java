/*
 * Checks the install helpers on finished downloads: each test downloads a 16 KiB file from a local
 * AppTestServer, then tells the shadow package manager which package and version that file holds.
 * It covers installing through a content URI, and refusing an APK whose package differs from the
 * target, which is reported to the event listener. It also covers holding a queued install until
 * an activity is in the foreground, routing it through the unknown-sources guide, and answering
 * package and version queries. tearDown stops the server and removes the listener.
 */
package com.ss.android.socialbase.appdownloader;

import static com.ss.android.socialbase.appdownloader.AppTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInstallUtilsTest {

    private static final String APK = "application/vnd.android.package-archive";

    private AppTestServer server;
    private Application context;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer(16 * 1024);
        context = RuntimeEnvironment.getApplication();
        dir = context.getFilesDir();
        // the engine keeps the first application of the process; each test has its own
        Field appContext = DownloadComponentManager.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, context);
    }

    @After
    public void tearDown() {
        server.stop();
        AppDownloader.getInstance().setEventListener(null);
    }

    /**
     * Downloads name, whose APK holds packageName at versionCode, and returns the finished record.
     */
    private DownloadInfo download(String name, String packageName, int versionCode, JSONObject settings) throws Exception {
        // The download target is always com.example.game, while the packageName argument sets what
        // the file claims to hold, which is how a mismatch is set up.
        int id = AppDownloader.getInstance().addDownloadTask(new DownloadTaskBuilder(context, server.url(name))
                .setSavePath(dir.getPath()).setFileName(name).setTargetPackageName("com.example.game")
                .setDownloadSettings(settings));
        await("download", () -> {
            DownloadInfo info = Downloader.getInstance(context).getDownloadInfo(id);
            return info != null && info.getStatus() == -3;
        });
        PackageInfo apk = new PackageInfo();
        apk.packageName = packageName;
        apk.versionCode = versionCode;
        // The archive info is registered only after the download has finished, keyed by the file's
        // full path.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(new File(dir, name).getPath(), apk);
        return Downloader.getInstance(context).getDownloadInfo(id);
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // Consumes the next recorded activity start, so two calls see two different starts.
        await("started activity", () -> (started[0] = shadowOf(context).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void installPackage(String packageName, int versionCode) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.versionCode = versionCode;
        // Installing the same package again replaces the earlier entry, which the version checks
        // at the end rely on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
    }

    @Test
    public void installsDownloadedApkThroughFileProviderAfterCheckingItsPackage() throws Exception {
        // With install requests allowed, the installer opens directly without the unknown-sources
        // guide.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        DownloadInfo info = download("game.apk", "com.example.game", 3, null);
        // The result is 1 when an install is set off, and an id with no record gives 2.
        assertEquals(1, AppInstallUtils.installApk(context, info.getId(), true));
        Intent intent = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(APK, intent.getType());
        assertEquals("content", intent.getData().getScheme());
        // The authority is the app's package name plus ".ad.files", and the read-permission flag
        // lets the installer open that content URI.
        assertEquals(context.getPackageName() + ".ad.files", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("com.example.game", Downloader.getInstance(context).getDownloadInfo(info.getId()).getPackageName());

        // Reports may arrive on another thread while the test polls, hence a copy-on-write list.
        List<String> reports = new CopyOnWriteArrayList<>();
        // Only plan reports are recorded; the other callbacks do nothing, and the device check
        // answers false.
        AppDownloader.getInstance().setEventListener(new DownloadEventListener() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void onDownloadStatus(int downloadId, int plan, String url, int status, long extra) {
            }

            @Override
            public boolean onDeviceCheck(int downloadId, boolean passSizeCallback) {
                return false;
            }

            @Override
            public void onStart(DownloadInfo info) {
            }

            @Override
            public void onPlanReport(int downloadId, int plan, String url, String expectedPlan, String actualPlan) {
                reports.add(plan + ":" + url + ":" + expectedPlan);
            }

            @Override
            public void openUrl(Context context, String url) {
            }
        });
        DownloadInfo other = download("other.apk", "com.example.other", 1, null);
        AppInstallUtils.installApk(context, other.getId(), true);
        await("package check", () -> !reports.isEmpty());
        // The report carries plan 8, the target package in the url field and the APK's package as
        // the expected plan, and no installer is started.
        assertEquals("8:com.example.game:com.example.other", reports.get(0));
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(2, AppInstallUtils.installApk(context, 12345, true));
    }

    @Test
    public void queuedInstallWaitsForTheForegroundAndGuidesToUnknownSources() throws Exception {
        // Install requests are not allowed, so the install has to go through the unknown-sources
        // guide.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(false);
        DownloadInfo info = download("queued.apk", "com.example.game", 3, new JSONObject().put("install_queue_enable", 1));
        assertEquals(1, AppInstallUtils.installApk(context, info.getId(), false));
        // With install_queue_enable set and no activity in the foreground, nothing may start
        // within 300 ms.
        Thread.sleep(300);
        assertNull(shadowOf(context).getNextStartedActivity());

        // Setting up any activity brings the app to the foreground, which releases the queued
        // install.
        Robolectric.buildActivity(Activity.class).setup();
        Intent guide = awaitStarted();
        assertEquals(JumpUnknownSourceActivity.class.getName(), guide.getComponent().getClassName());
        // The guide carries the real install intent as an extra.
        Intent install = guide.getParcelableExtra(JumpUnknownSourceActivity.EXTRA_INSTALL_INTENT);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
    }

    @Test
    public void answersPackageApkAndVersionQueries() throws Exception {
        DownloadInfo info = download("query.apk", "com.example.game", 3, null);
        assertEquals("com.example.game", AppInstallUtils.parseApkPackageInfo(context, info, dir.getPath(), "query.apk").packageName);
        // A path with no registered archive info gives null.
        assertNull(AppInstallUtils.parseApkPackageInfo(context, info, dir.getPath(), "missing.apk"));
        assertEquals(3, AppInstallUtils.getApkVersionCode(context, info));
        assertFalse(AppInstallUtils.isPackageInstalled(context, info));
        // Before any package is installed, the APK cannot match an installed one.
        assertFalse(AppInstallUtils.isPackageMatchingApk(context, info, "com.example.game"));

        installPackage("com.example.game", 3);
        assertTrue(AppInstallUtils.isPackageInstalled(context, info));
        // With version 3 installed, the same as the APK's, the installed and match checks hold;
        // the name check compares only package names.
        assertTrue(AppInstallUtils.isAlreadyInstalled(context, info));
        assertTrue(AppInstallUtils.isPackageMatchingApk(context, info, "com.example.game"));
        assertTrue(AppInstallUtils.isPackageNameMatch(info, "com.example.game"));
        assertFalse(AppInstallUtils.isPackageNameMatch(info, "com.example.other"));
        assertFalse(AppInstallUtils.isVersionInstalled(context, info, info.getCachedPackageInfo(), true));

        installPackage("com.example.game", 2);
        // Replacing it with version 2, below the APK's 3, makes both checks false, so they compare
        // versions as well as names.
        assertFalse(AppInstallUtils.isPackageInstalled(context, info));
        assertFalse(AppInstallUtils.isPackageMatchingApk(context, info, "com.example.game"));
    }
}
