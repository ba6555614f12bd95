/*
 * Checks that ListenerDispatcher.dispatch turns a status code into one call on each listener in
 * the SparseArray. Code 6 gives onPrepare, -5 gives onPause, -1 gives onFailed with the exception,
 * and 11 gives onIntercept. Code -7 gives onInvalid, which only a listener that also implements
 * DownloadInvalidListener receives.
 */
package downloader.ipc.adapter;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.depend.BaseDownloadListener;
import com.ss.android.socialbase.downloader.depend.DownloadInvalidListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenerDispatcherTest {

    /**
     * Overrides only the four callbacks the codes below should reach, each adding one word or the
     * error code.
     */
    static class Recorder extends BaseDownloadListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onPrepare(DownloadInfo info) {
            heard.add("prepare");
        }

        @Override
        public void onPause(DownloadInfo info) {
            heard.add("pause");
        }

        @Override
        public void onFailed(DownloadInfo info, BaseException e) {
            heard.add("failed " + e.getErrorCode());
        }

        @Override
        public void onIntercept(DownloadInfo info) {
            heard.add("intercept");
        }
    }

    /**
     * Adds onInvalid through DownloadInvalidListener; the plain recorder lacks it, so code -7
     * passes it by.
     */
    static class InvalidRecorder extends Recorder implements DownloadInvalidListener {
        @Override
        public void onInvalid(DownloadInfo info) {
            heard.add("invalid");
        }
    }

    @Test
    public void statusCodesReachTheirCallbacks() {
        Recorder plain = new Recorder();
        InvalidRecorder invalid = new InvalidRecorder();
        SparseArray<DownloadMonitor> listeners = new SparseArray<>();
        // Keys 1 and 2 are only slots, and each listener in the array is called for every code.
        listeners.put(1, plain);
        listeners.put(2, invalid);
        DownloadInfo info = new DownloadInfo();

        ListenerDispatcher.dispatch(6, listeners, true, info, null);
        ListenerDispatcher.dispatch(-5, listeners, true, info, null);
        // Only the failure code uses the exception, and its error code 1051 appears in the
        // recorded text.
        ListenerDispatcher.dispatch(-1, listeners, true, info, new BaseException(1051, "short body"));
        ListenerDispatcher.dispatch(11, listeners, true, info, null);
        ListenerDispatcher.dispatch(-7, listeners, true, info, null);
        // nothing is sent unless enabled is set
        ListenerDispatcher.dispatch(6, listeners, false, info, null);

        // Both lists stop at the calls from the five enabled dispatches, so the disabled one added
        // nothing.
        assertEquals("[prepare, pause, failed 1051, intercept]", plain.heard.toString());
        assertEquals("[prepare, pause, failed 1051, intercept, invalid]", invalid.heard.toString());
    }
}
