/*
 * Robolectric test that a DownloadTask survives a round trip through the AIDL layer. The task is
 * turned into an AIDL task by DownloadAidlAdapters, its binder is passed across, and it is wrapped
 * back into a DownloadTask. The copy keeps a new DownloadInfo with the same id and name, plus the
 * monitor, the single sub listener and the chunk listener. Calls on the copy's listeners still
 * reach the original Recorder objects, on the threads the comment inside the test names.
 */
package downloader.ipc.adapter;

import static com.ss.android.socialbase.downloader.model.DownloadAidlTaskTest.across;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.android.socialbase.downloader.depend.BaseDownloadListener;
import com.ss.android.socialbase.downloader.depend.ChunkListener;
import com.ss.android.socialbase.downloader.depend.Monitor;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadAidlTask;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.download.common.core.base.constant.ListenerType;

@RunWith(RobolectricTestRunner.class)
public class DownloadAidlAdaptersTest {

    /**
     * Records progress and failures as text, so all it heard can be compared as one string.
     */
    static class Recorder extends BaseDownloadListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onProgress(DownloadInfo info) {
            heard.add("progress " + info.getCurBytes());
        }

        @Override
        public void onFailed(DownloadInfo info, BaseException e) {
            heard.add("failed " + e.getErrorCode());
        }
    }

    @Test
    public void taskKeepsItsDataAndCallbacksAcrossTheBinder() throws Exception {
        DownloadInfo info = new DownloadInfo.DownloadInfoBuilder("http://127.0.0.1/app.apk").setName("app.apk").build();
        // Id 7 is what the chunk listener matches on below.
        info.setId(7);
        Recorder main = new Recorder();
        Recorder sub = new Recorder();
        DownloadTask task = new DownloadTask(info);
        task.addMainListener(main);
        // Keyed by its hash code; the copy is expected to hold exactly this one SUB listener.
        task.putSubListener(sub.hashCode(), sub);
        task.setMonitor(new Monitor() {
            public boolean shouldIntercept() {
                return true;
            }
        });
        task.addChunkListener(new ChunkListener() {
            public boolean accept(DownloadInfo info) {
                return info.getId() == 7;
            }

            public void process(DownloadInfo info) {
            }
        });

        // The adapter's binder goes through the shared across helper and Stub.asInterface, then
        // wrapDownloadTask rebuilds a DownloadTask from the remote side.
        DownloadAidlTask remote = DownloadAidlTask.Stub.asInterface(across(DownloadAidlAdapters.toAidlTask(task).asBinder()));
        DownloadTask copy = DownloadAidlAdapters.wrapDownloadTask(remote);

        // The info is a new object that carries the original's id and name.
        assertNotSame(info, copy.getDownloadInfo());
        assertEquals(7, copy.getDownloadInfo().getId());
        assertEquals("app.apk", copy.getDownloadInfo().getName());
        // The monitor's true answer comes back through the binder.
        assertTrue(copy.getMonitor().shouldIntercept());
        assertEquals(1, copy.getListenerCount(ListenerType.SUB));
        // The copied chunk listener still applies the original rule that the id must equal 7.
        assertTrue(copy.getChunkListener(0).accept(info));

        // 512 current bytes is what the sub listener should record as progress.
        info.setCurBytes(512, false);
        // SUB listeners are called on the binder thread, the others are posted to the main looper
        copy.getTaskListener(ListenerType.SUB, 0).onProgress(info);
        assertEquals("[progress 512]", sub.heard.toString());
        copy.getListenerByType(ListenerType.MAIN).onFailed(info, new BaseException(1004, "empty body"));
        // Right after the call the main listener has heard nothing; idling the main looper runs
        // the posted call and records failed 1004.
        assertTrue(main.heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed 1004]", main.heard.toString());
    }
}
