/*
 * Checks, under Robolectric, that PackageRegistry reads version data from the package manager and
 * that DownloadPlanResult survives a JSON round trip. The first test installs a fake package into
 * the shadow package manager. It then queries that package, an absent name and a blank name, and
 * expects -1 or null for the last two. The second test parses a JSON string, serialises and
 * reparses it, and checks a non-numeric error code, empty input and merging into an existing
 * object.
 */
package com.ss.android.socialbase.appdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageRegistryTest {

    @Test
    public void readsInstalledPackages() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        installed.versionCode = 7;
        installed.versionName = "1.7";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.example.game";
        installed.applicationInfo.sourceDir = "/data/app/game.apk";
        // Installing into Robolectric's shadow package manager is what lets the lookups below find
        // com.example.game.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        assertEquals(7, PackageRegistry.getVersionCode("com.example.game"));
        assertEquals(-1, PackageRegistry.getVersionCode("com.example.missing"));
        // A blank name is answered with -1, the same as an absent package, rather than by
        // throwing.
        assertEquals(-1, PackageRegistry.getVersionCode("  "));
        PackageRegistry.AppInfo info = PackageRegistry.getAppInfo("com.example.game");
        assertEquals("com.example.game", info.getPackageName());
        assertEquals("1.7", info.getVersionName());
        assertEquals(7, info.getVersionCode());
        // The ApplicationInfo built above sets no flags, so the package is not reported as a
        // system app.
        assertFalse(info.isSystem());
        assertNull(PackageRegistry.getAppInfo("com.example.missing"));
    }

    @Test
    public void planResultGoesToJsonAndBack() throws Exception {
        DownloadPlanResult result = DownloadPlanResult.fromJson(
                "{\"device_plans\":\"a,b\",\"real_device_plan\":\"b\",\"error_code\":12,\"ah_plan_type\":\"x\"}");
        assertEquals("a,b", result.devicePlans);
        assertEquals(12, result.errorCode);
        // error_msg is absent from the input, so the field stays null rather than becoming an
        // empty string.
        assertNull(result.errorMsg);

        // Reparsing the output of toJsonString must restore every field, including the two not
        // checked after the first parse.
        DownloadPlanResult copy = DownloadPlanResult.fromJson(result.toJsonString());
        assertEquals("b", copy.realDevicePlan);
        assertEquals("x", copy.ahPlanType);
        assertEquals(12, copy.errorCode);

        // A non-numeric error_code falls back to -1 instead of failing the parse.
        assertEquals(-1, DownloadPlanResult.fromJson("{\"error_code\":\"twelve\"}").errorCode);
        // Empty input yields null rather than an empty result object.
        assertNull(DownloadPlanResult.fromJson(""));
        JSONObject json = new JSONObject().put("keep", 1);
        // putToJson adds its fields to the given object and keeps keys already there, as the kept
        // "keep" value shows.
        result.putToJson(json);
        assertEquals("12", json.getString("error_code"));
        assertEquals(1, json.getInt("keep"));
    }
}
