/*
 * Runs in Robolectric an ad click on a downloadable app whose model carries developer,
 * privacy-policy and permission details, with the compliance dialog switched on. A local
 * AppTestServer serves the APK and a second local server serves a PNG icon, and the finally block
 * stops both. Robolectric only records activity starts, so the test builds each requested activity
 * itself. It checks the dialog's texts and icon, follows its detail and privacy links, then clicks
 * download and waits until the saved file matches the served bytes.
 */
package com.ss.android.downloadlib.addownload.compliance;

import static com.ss.android.socialbase.appdownloader.AppTestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.download.callback.NoOpDownloadListener;
import app.download.core.DownloadManager;
import app.download.model.DownloadEventListener;
import app.model.AdInfoImpl;
import app.model.ConfigInfo;
import app.model.ShortInfo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fdsed.tizdzz.R;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.socialbase.appdownloader.AppTestServer;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppInfoDialogTest {

    /**
     * Gives an empty list when the downloader has no record for the URL, so the polling lambdas
     * can call isEmpty and get without a null check.
     */
    private static List<DownloadInfo> records(String url) {
        List<DownloadInfo> infos = Downloader.getInstance(RuntimeEnvironment.getApplication()).getDownloadInfoList(url);
        return infos == null ? java.util.Collections.emptyList() : infos;
    }

    /**
     * Throws if the id is missing from the dialog or is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Serves a small PNG at any path on 127.0.0.1. */
    private static HttpServer iconServer() throws Exception {
        // An 8 by 8 RGB image is encoded as PNG in memory, and the same bytes answer every
        // request.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which the test reads back through getAddress to
        // build the icon URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void adClickShowsTheAppInfoItsScreensAndDownloadsFromTheDialog() throws Exception {
        AppTestServer apks = new AppTestServer(64 * 1024);
        HttpServer icons = iconServer();
        try {
            Application context = RuntimeEnvironment.getApplication();
            shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String url = apks.url("compliance.apk");
            JSONObject appInfo = new JSONObject().put("developer_name", "Example Studio")
                    .put("policy_url", "https://example.com/privacy")
                    .put("permissions", new JSONArray().put(new JSONObject().put("name", "Camera").put("desc", "Takes photos")));
            // The model id 8201 is the same id that configureTask receives, and the app info sits
            // in the extras under "app_info".
            AdInfoImpl model = new AdInfoImpl.Builder().setId(8201).setIsAd(true).setDownloadUrl(url)
                    .setPackageName("com.example.compliance").setAppName("Compliance Game").setVersionName("1.2.0")
                    .setAppIcon("http://127.0.0.1:" + icons.getAddress().getPort() + "/icon.png")
                    .setExtras(new JSONObject().put("app_info", appInfo)).build();
            DownloadEventListener listener = new NoOpDownloadListener();
            DownloadManager.getInstance().bindTask(context, 1, listener, model);
            DownloadManager.getInstance().configureTask(url, 8201, 2, new ConfigInfo.ConfigBuilder().setDownloadMode(1).build(),
                    new ShortInfo.Builder().setEnableShowComplianceDialog(true).build());

            // Binding and configuring the task led to a recorded start of the delegate activity;
            // building it from that intent and running setup creates it, and it opens the dialog
            // read next.
            Activity host = Robolectric.buildActivity(TTDelegateActivity.class, shadowOf(context).getNextStartedActivity())
                    .setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Compliance Game", text(dialog, R.id.tv_app_name));
            // Version and developer each show a fixed label and a full-width colon before the
            // value.
            assertEquals("版本号：1.2.0", text(dialog, R.id.tv_app_version));
            assertEquals("开发者：Example Studio", text(dialog, R.id.tv_app_developer));
            // The icon arrives asynchronously from the local server, so the test polls while await
            // idles the main looper.
            await("icon", () -> ((ImageView) dialog.findViewById(R.id.iv_app_icon)).getDrawable() != null);
            // Showing the dialog alone must not create a download record.
            assertTrue(records(url).isEmpty());

            dialog.findViewById(R.id.tv_app_detail).performClick();
            Activity detail = Robolectric.buildActivity(AppDetailInfoActivity.class, shadowOf(host).getNextStartedActivity())
                    .setup().get();
            RecyclerView permissions = detail.findViewById(R.id.permission_list);
            // RecyclerView creates its rows only during layout, so it is measured with zero specs
            // and laid out in a 480 by 800 box before the first row is read.
            permissions.measure(0, 0);
            permissions.layout(0, 0, 480, 800);
            // The row is expected to hold the permission name and then its description as its
            // first two children.
            ViewGroup item = (ViewGroup) permissions.getChildAt(0);
            assertEquals(1, permissions.getAdapter().getItemCount());
            assertEquals("Camera", ((TextView) item.getChildAt(0)).getText().toString());
            assertEquals("Takes photos", ((TextView) item.getChildAt(1)).getText().toString());

            dialog.findViewById(R.id.tv_app_privacy).performClick();
            Activity privacy = Robolectric.buildActivity(AppPrivacyPolicyActivity.class, shadowOf(host).getNextStartedActivity())
                    .setup().get();
            WebView page = privacy.findViewById(R.id.privacy_webview);
            // The WebView shadow records the URL it was asked to load and fetches nothing.
            assertEquals("https://example.com/privacy", shadowOf(page).getLastLoadedUrl());

            dialog.findViewById(R.id.ll_download).performClick();
            // Clicking download finishes the host activity at once, while the download goes on in
            // the background and is polled until its record reaches status -3.
            assertTrue(host.isFinishing());
            await("download", () -> !records(url).isEmpty() && records(url).get(0).getStatus() == -3);
            DownloadInfo info = records(url).get(0);
            // The file at the record's save path and name must equal the served bytes exactly.
            assertArrayEquals(apks.data, Files.readAllBytes(new File(info.getSavePath(), info.getName()).toPath()));
            // Runs whatever the download left posted on the main looper before the servers stop.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stopping both servers in finally frees their ports and threads even when an
            // assertion fails.
            apks.stop();
            icons.stop(0);
        }
    }
}
