/*
 * Robolectric test of AdEventReporter against the local ad server that AdServerRule starts. Each
 * click on an ad is reported along with the ad's app package. If that app is already installed
 * when it is clicked, an openApp report follows. If the app is installed only after the click, the
 * next install check sends an Install report. TtAd gives the reporter just the nested fields it
 * reads.
 */
package com.wellenex.skin.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import ad.server.AdServerRule;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdEventReporterTest {
    /**
     * Supplies ads.server, whose reports() queue collects every report the reporter posts.
     */
    @Rule
    public final AdServerRule ads = new AdServerRule();

    /** The fields of an SDK ad that the reporter reads: b.ao.e is the advertised app's package. */
    static final class TtAd {
        final Inner b = new Inner();

        TtAd(String appPackage) {
            b.ao.e = appPackage;
        }

        static final class Inner {
            final AppInfo ao = new AppInfo();
        }

        static final class AppInfo {
            Object e;
        }
    }

    @Test
    public void recordsAClickAndReportsTheInstallOrOpenOfItsApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdEventReporter.INSTANCE.setFirstRun(true);
        // com.example.later is not installed yet, so this click gets only its click report for
        // now.
        AdEventReporter.INSTANCE.reportAdAction(new TtAd("com.example.later"), "click", 3, "ad1", null);
        install(context, "com.example.open");
        // This app is installed before its click, which the expected set pairs with an openApp
        // report.
        AdEventReporter.INSTANCE.reportAdAction(new TtAd("com.example.open"), "click", 3, "ad2", null);

        // Installed only after its click, so its Install report depends on the timed check below.
        install(context, "com.example.later");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));   // the next install check

        Set<String> reports = new HashSet<>();
        // Each of the four reports is waited for up to 5 s, and putting them in a set keeps the
        // check independent of the order they arrive in.
        for (int i = 0; i < 4; i++) {
            Map<String, String> report = ads.server.reports().poll(5, TimeUnit.SECONDS);
            assertNotNull(report);
            reports.add(report.get("status") + " " + report.get("adAppBundle"));
        }
        assertEquals(new HashSet<>(Arrays.asList("click com.example.later", "click com.example.open",
                "openApp com.example.open", "Install com.example.later")), reports);
    }

    /**
     * Registers the package with Robolectric's package manager so the reporter sees the app as
     * installed.
     */
    private static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
