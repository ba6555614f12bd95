/*
 * Follows AppInstallController through an APK's download, install and launch, recording each state
 * its callback reports. The shared AdPrefs in the static prefs field hold the download's file name
 * and package. checkDownloadStatus reads them and the file, package-added broadcasts and openApp
 * add further states, and cancelPendingCallbacks stops broadcasts reaching the callback. A
 * download with a ".temp" file beside its name is checked again as looper time passes, until the
 * file goes away. The prefs also cap video-ad requests at six within a minute.
 */
package com.dratetia.support.ad.business.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class AppInstallControllerTest {
    /**
     * Each reported state is appended here, so the assertions check both the order and the count.
     */
    private final List<Integer> states = new ArrayList<>();

    @Test
    public void reportsEachDownloadAndInstallStateOfTheApk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInstallController.AdPrefs prefs = AppInstallController.prefs;
        // The callback is a Kotlin function returning Unit, so the Java lambda returns
        // Unit.INSTANCE.
        AppInstallController controller = new AppInstallController(activity, state -> {
            states.add(state);
            return Unit.INSTANCE;
        });
        File apk = new File(context.getCacheDir(), "game.apk");

        controller.checkDownloadStatus();            // nothing downloaded
        prefs.setFileName(apk.getPath());
        controller.checkDownloadStatus();            // the download is gone: failed, and forgotten
        // Forgetting the failed download clears the stored file name.
        assertNull(prefs.getFileName());
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        prefs.setFileName(apk.getPath());
        controller.checkDownloadStatus();            // downloaded, not installed
        // One state for each of the three checks above, in order.
        assertEquals(Arrays.asList(1, 4, 3), states);

        String game = "com.example.game";
        // The package name the controller watches for an install.
        prefs.setFilePackage(game);
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = game;
        // Installed in the shadow package manager, so the next check can find it.
        packages.installPackage(info);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game)));
        shadowOf(Looper.getMainLooper()).idle();     // the install is announced
        controller.checkDownloadStatus();            // and found
        // A launcher entry for the package lets openApp resolve the app's main activity.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = game;
        launcher.activityInfo.name = game + ".Main";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(game), launcher);
        controller.openApp(activity);
        controller.checkDownloadStatus();            // launched
        // The install adds two 6s, one from the broadcast and one from the check, and the launch
        // adds two 7s, from openApp and from the check.
        assertEquals(Arrays.asList(1, 4, 3, 6, 6, 7, 7), states);

        // a download in progress whose file stays the same between two readings
        controller.cancelPendingCallbacks();         // the screen is gone: installs no longer reach it
        states.clear();
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game)));
        shadowOf(Looper.getMainLooper()).idle();
        // After cancelPendingCallbacks, the broadcast adds no state.
        assertTrue(states.isEmpty());
        AppInstallController watcher = new AppInstallController(activity, state -> {
            states.add(state);
            return Unit.INSTANCE;
        });
        // A ".temp" file beside "other.apk" marks that download as still in progress; its content
        // stays the same between readings.
        File partial = new File(context.getCacheDir(), "other.apk.temp");
        Files.write(partial.toPath(), new byte[]{4, 5});
        // No package is set for this download.
        prefs.setFilePackage(null);
        prefs.setFileName(new File(context.getCacheDir(), "other.apk").getPath());
        watcher.checkDownloadStatus();
        awaitState(5);
        assertEquals(5, (int) states.get(0));
        assertTrue(partial.delete());                // the download then fails: it is forgotten
        awaitState(4);
        assertNull(prefs.getFileName());
    }

    @Test
    public void allowsSixVideoAdRequestsAMinute() {
        AppInstallController.AdPrefs prefs = AppInstallController.prefs;
        for (int i = 0; i < 6; i++) {
            // Six requests in a row are allowed.
            assertTrue(prefs.checkApplyLimit());
        }
        // The seventh within the same minute is refused.
        assertFalse(prefs.checkApplyLimit());
        // Moving the window start back 61 seconds, past a minute, lets the next request open a new
        // window whose count is 1.
        prefs.setApplyVideoTime(System.currentTimeMillis() - 61_000);
        assertTrue(prefs.checkApplyLimit());
        assertEquals(1, prefs.getApplyCount());
    }

    private void awaitState(int state) throws InterruptedException {
        // At most 500 rounds, each a 10 ms sleep plus 50 ms of main-looper time. On timeout it
        // returns silently and the following assertion fails.
        for (int i = 0; i < 500 && !states.contains(state); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
