/*
 * Drives DownloadManager end to end against a local AppTestServer, which serves a fixed body, can
 * be slowed and can fail a set number of requests. bindTask ties a model and a listener to a URL,
 * and configureTask acts as a click: it starts, pauses or resumes a download, launches an
 * installed app instead, or hands off to an ad delegate. Listener callbacks arrive on other
 * threads, so states go into a thread-safe list that await polls. Further tests cover global
 * listeners, the prepared message, the install handler, the toast dialog and the install prompt.
 */
package app.download.core;

import static com.ss.android.socialbase.appdownloader.AppTestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.ad.download.core.AdEventReporter;
import app.download.callback.NoOpDownloadListener;
import app.download.controller.ExceptionReporter;
import app.download.controller.NativeModelStore;
import app.download.event.DownloadStateListener;
import app.download.model.AdDownloadModel;
import app.download.model.DownloadCompleteListener;
import app.download.model.DownloadConfig;
import app.download.model.DownloadControl;
import app.download.model.DownloadEventListener;
import app.download.model.GlobalDownloadListener;
import app.model.AdInfoImpl;
import app.model.ConfigInfo;
import app.model.ShortInfo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Message;

import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.appdownloader.AppTestServer;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * A new server is made for each test so its data and counters start fresh; tearDown stops it.
     */
    private AppTestServer server;
    private Application context;
    /**
     * Written from download threads and the main thread while await reads it, hence a
     * copy-on-write list.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    private final DownloadEventListener listener = new NoOpDownloadListener() {
        @Override
        public void onIdle() {
            states.add("idle");
        }

        @Override
        public void onDownloadActive(DownloadStateListener state, int progress) {
            states.add("active");
        }

        @Override
        public void onDownloadPaused(DownloadStateListener state, int progress) {
            states.add("paused");
        }

        @Override
        public void onDownloadFinished(DownloadStateListener state) {
            states.add("finished");
        }

        @Override
        public void onInstalled(DownloadStateListener state) {
            states.add("installed");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Serves 200 * 1024 = 204800 bytes, enough that a slowed download can be seen while still
        // active.
        server = new AppTestServer(200 * 1024);
        context = RuntimeEnvironment.getApplication();
        // Granted up front so no download stops to ask for storage permission.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
        // The install prompt test sets a JSON provider that ExceptionReporter keeps statically, so
        // it is reset here before later tests.
        ExceptionReporter.setJsonProvider(null);
    }

    /**
     * Each test uses its own id and URL, so records in the shared downloader singleton do not
     * cross between tests.
     */
    static AdInfoImpl model(long id, String url, String packageName) {
        return new AdInfoImpl.Builder().setId(id).setIsAd(true).setDownloadUrl(url).setPackageName(packageName)
                .setAppName("Game").setLogExtra("{}").build();
    }

    static DownloadConfig config() {
        return new ConfigInfo.ConfigBuilder().setDownloadMode(1).build();
    }

    static DownloadControl control() {
        return new ShortInfo.Builder().setEnableShowComplianceDialog(true).build();
    }

    /**
     * Returns the last downloader record listed for the URL, or null when the list is null or
     * empty.
     */
    private DownloadInfo record(String url) {
        List<DownloadInfo> infos = Downloader.getInstance(context).getDownloadInfoList(url);
        return infos == null || infos.isEmpty() ? null : infos.get(infos.size() - 1);
    }

    private String lastState() {
        return states.isEmpty() ? null : states.get(states.size() - 1);
    }

    private void click(String url, long id) {
        // Every click passes the same arguments, so what a click does depends only on the task's
        // current state.
        DownloadManager.getInstance().configureTask(url, id, 2, config(), control());
    }

    @Test
    public void bindsModelAndListenerAndTellsTheDownloadState() throws Exception {
        String url = server.url("bound.apk");
        DownloadManager.getInstance().bindTask(context, 1, listener, model(8101, url, "com.example.bound"));
        // The bound state arrives asynchronously; a URL never downloaded reads as idle, and the
        // task can then be found by its URL.
        await("state", () -> "idle".equals(lastState()));
        assertNotNull(DownloadManager.getInstance().findTask(url));
    }

    @Test
    public void clicksStartPauseAndResumeTheDownloadAndCancelRemovesIt() throws Exception {
        // Slow serving keeps the download running long enough to catch it active and pause it.
        server.slow = true;
        String url = server.url("click.apk");
        DownloadManager.getInstance().bindTask(context, 1, listener, model(8102, url, "com.example.click"));
        await("bound", () -> "idle".equals(lastState()));

        click(url, 8102);
        // Waits for both bytes on disk and the active callback, since the record can exist before
        // any data has arrived.
        await("download", () -> record(url) != null && record(url).getCurBytes() > 0 && "active".equals(lastState()));
        DownloadInfo info = record(url);
        int id = info.getId();

        click(url, 8102);
        // The same click now pauses: the record's status -2 goes with the paused callback.
        await("pause", () -> record(url).getStatus() == -2 && "paused".equals(lastState()));

        server.slow = false;
        click(url, 8102);
        // A third click resumes, and status -3 goes with the finished callback.
        await("finish", () -> record(url).getStatus() == -3 && "finished".equals(lastState()));
        File file = new File(info.getSavePath(), info.getName());
        // The saved file must equal the server body byte for byte, so the pause and resume neither
        // lost nor doubled any data.
        assertArrayEquals(server.data, Files.readAllBytes(file.toPath()));

        // With the flag true the task is removed, and both the record under its id and the file on
        // disk go away.
        DownloadManager.getInstance().setTaskFlag(url, true);
        await("removed", () -> Downloader.getInstance(context).getDownloadInfo(id) == null);
        assertFalse(file.exists());
    }

    @Test
    public void clickOnAnInstalledAppOpensIt() throws Exception {
        String game = "com.example.installed";
        PackageInfo installed = new PackageInfo();
        installed.packageName = game;
        // Registers the package and a launcher activity in the shadow package manager, so the app
        // counts as installed and can be launched.
        shadowOf(context.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = game;
        launcher.activityInfo.name = game + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game), launcher);
        String url = server.url("installed.apk");
        DownloadManager.getInstance().bindTask(context, 1, listener, model(8103, url, game));
        await("state", () -> "idle".equals(lastState()));

        // With the package present, the model reads as an installed task.
        assertTrue(AdConfigUtils.isInstalledTaskOf(model(8103, url, game)));
        click(url, 8103);
        // The click starts the app's launcher activity instead of a download.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(game + ".Main", started.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the main looper runs there is no downloader record for the URL, so no
        // download began.
        assertNull(record(url));
    }

    @Test
    public void globalListenersGetEachEvent() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        DownloadManager.getInstance().addListener(new GlobalDownloadListener() {
            @Override
            public void onStart(DownloadInfo info, String packageName) {
                events.add("start " + packageName);
            }

            @Override
            public void onEvent(AdDownloadModel model, DownloadControl control, DownloadConfig config) {
                events.add("event " + model.getId());
            }

            @Override
            public void onInfo(DownloadInfo info) {
                events.add("info " + info.getTotalBytes());
            }

            @Override
            public void onError(DownloadInfo info, BaseException e, String packageName) {
                events.add("error " + e.getErrorCode());
            }

            @Override
            public void onComplete(DownloadInfo info, String packageName) {
                events.add("complete " + packageName);
            }
        });
        // A failure count far above a few attempts keeps every request failing, so an error event
        // is certain.
        server.failures = 1000;
        String failing = server.url("failing.apk");
        DownloadManager.getInstance().bindTask(context, 1, listener, model(8104, failing, "com.example.failing"));
        click(failing, 8104);
        await("error", () -> events.stream().anyMatch(e -> e.startsWith("error ")));

        server.failures = 0;
        String url = server.url("events.apk");
        DownloadManager.getInstance().bindTask(context, 1, listener, model(8105, url, "com.example.events"));
        click(url, 8105);
        await("complete", () -> events.contains("complete com.example.events"));
        // onEvent fires for each clicked model id, the failing one included.
        assertTrue(events.toString(), events.contains("event 8104") && events.contains("event 8105"));
        assertTrue(events.toString(), events.contains("start com.example.events"));
        // onInfo reports total bytes equal to the length of the served body.
        assertTrue(events.toString(), events.contains("info " + server.data.length));
    }

    @Test
    public void aRemovedGlobalListenerHearsNoMoreEvents() {
        List<String> heard = new CopyOnWriteArrayList<>();
        GlobalDownloadListener global = new GlobalDownloadListener() {
            public void onStart(DownloadInfo info, String packageName) { }
            public void onEvent(AdDownloadModel model, DownloadControl control, DownloadConfig config) { }
            public void onInfo(DownloadInfo info) { heard.add("info"); }
            public void onError(DownloadInfo info, BaseException e, String packageName) { }
            public void onComplete(DownloadInfo info, String packageName) { }
        };
        DownloadInfo info = new DownloadInfo.DownloadInfoBuilder(server.url("heard.apk")).build();
        DownloadManager.getInstance().addListener(global);
        // Delivery goes through the main looper, so it is idled before the listener is removed.
        DownloadManager.getInstance().dispatchInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager.getInstance().removeListener(global);
        DownloadManager.getInstance().dispatchInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the call made while the listener was registered was heard.
        assertEquals(List.of("info"), heard);
    }

    @Test
    public void aClickOnAModelWithAnAdDelegateLeavesItToTheDelegate() throws Exception {
        AtomicInteger handled = new AtomicInteger();
        String url = server.url("delegate.apk");
        // The instance initialiser sets the model's fields directly; adDelegate is a method
        // reference that counts its calls.
        AdInfoImpl delegated = new AdInfoImpl() {{
            id = 8108; downloadUrl = url; packageName = "com.example.delegate"; appName = "Game"; logExtra = "{}";
            adDelegate = handled::incrementAndGet;
        }};
        DownloadManager.getInstance().bindTask(context, 1, listener, delegated);
        await("bound", () -> "idle".equals(lastState()));
        click(url, 8108);
        // The delegate ran exactly once and no download record was made.
        assertEquals(1, handled.get());
        assertNull(record(url));
    }

    @Test
    public void aPreparedDownloadReachesEachCompleteListenerOnce() throws Exception {
        List<String> prepared = new CopyOnWriteArrayList<>();
        // Only this listener records prepared URLs, so the list shows how many times
        // onDownloadPrepared reached a complete listener.
        class Prepared extends NoOpDownloadListener implements DownloadCompleteListener {
            @Override
            public void onDownloadPrepared(DownloadInfo info) {
                prepared.add(info.getUrl());
            }
        }
        String url = server.url("prepared.apk");
        DownloadManager.getInstance().bindTask(context, 1, listener, model(8109, url, "com.example.prepared"));
        // Binds the same model a second time under another key and listener, so one task holds
        // both listeners.
        DownloadManager.getInstance().bindTask(context, 2, new Prepared(), model(8109, url, "com.example.prepared"));
        await("bound", () -> "idle".equals(lastState()));
        DownloadInfo info = new DownloadInfo.DownloadInfoBuilder(url).build();
        // The status and message code are fixed inputs handed straight to the task's onMessage,
        // with no real download behind them.
        info.setStatus(11);
        Message message = Message.obtain();
        message.what = 3;
        message.obj = info;
        DownloadManager.getInstance().findTask(url).onMessage(message);
        // Exactly one entry: the complete listener got the URL once, not once per binding.
        assertEquals(List.of(url), prepared);
    }

    @Test
    public void theInstallChainEndsWithoutACallback() {
        // With a null callback the handler chain must end without throwing.
        AppDownloader.getInstance().getInstallHandler().handleInstall(new DownloadInfo.DownloadInfoBuilder(server.url("none.apk")).build(), null);
    }

    @Test
    public void theDownloadToastNeedsNoContext() {
        // With a null context the factory still shows the message as a toast with the given text.
        ExceptionReporter.getDialogFactory().showDialog(1, null, null, "no context", null, 1);
        assertEquals("no context", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installWaitsForThePromptAndTheGuide() throws Exception {
        // Turns on the install prompt and the guide in the config JSON; with unknown-source
        // installs refused, an install must wait for the user.
        ExceptionReporter.setJsonProvider(() -> AdEventReporter.json("install_prompt_enable", 1, "install_guide_enable", 1));
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(false);
        String url = server.url("prompt.apk");
        DownloadManager.getInstance().bindTask(context, 1, listener, model(8106, url, "com.example.prompt"));
        // slow until the start is handled on the main thread, which keeps the record the prompt needs
        server.slow = true;
        click(url, 8106);
        // Waits until the model box holds the native model for the record, then lets the download
        // finish.
        await("record", () -> ModelBoxManager.getInstance().getNativeModel(record(url)) != null);
        server.slow = false;
        await("finish", () -> "finished".equals(lastState()));
        DownloadInfo info = record(url);
        // The finished download's model was saved under the downloader record's id.
        assertTrue(NativeModelStore.getInstance().loadModels().stream().anyMatch(m -> m.getDownloadId() == info.getId()));
        List<String> installs = new CopyOnWriteArrayList<>();

        // the completion's install waits for the prompt, which is declined
        await("prompt", () -> shadowOf(context).peekNextStartedActivity() != null);
        // Builds the prompt activity from the started intent; declining it leaves the waiting
        // install unfinished.
        Robolectric.buildActivity(TTDelegateActivity.class, shadowOf(context).getNextStartedActivity()).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // An install asked for now also waits behind the prompt, so its callback has not run yet.
        AppDownloader.getInstance().getInstallHandler().handleInstall(info, () -> installs.add("installed"));
        assertTrue(installs.isEmpty());

        // The prompt is shown again; accepting it runs the waiting install once the main looper
        // idles.
        Robolectric.buildActivity(TTDelegateActivity.class, shadowOf(context).getNextStartedActivity()).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("installed"), installs);
        // The guide toast asks the user to allow this app to install apps from unknown sources.
        assertEquals("安装时请允许本应用安装未知来源的应用", ShadowToast.getTextOfLatestToast());
    }
}
