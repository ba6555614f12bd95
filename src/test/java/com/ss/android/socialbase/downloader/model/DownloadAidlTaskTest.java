/*
 * Tests a download task and its listeners across a binder boundary. across puts a forwarding
 * Binder in front of a stub, so each call runs through the generated Proxy and the data is
 * marshalled into a Parcel and read back by the stub. The task stub returns a fixed DownloadInfo,
 * a computed listener count and a recording listener that sits behind its own forwarding binder.
 * The test then checks the copied info, the returned values and the order of everything the
 * recording list heard. TaskStub answers null, or 0, for each method the test does not supply.
 */
package com.ss.android.socialbase.downloader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.ChunkCntAidlCalculator;
import com.ss.android.socialbase.downloader.depend.DownloadAidlDepend;
import com.ss.android.socialbase.downloader.depend.DownloadAidlFileProvider;
import com.ss.android.socialbase.downloader.depend.DownloadAidlInterceptor;
import com.ss.android.socialbase.downloader.depend.DownloadAidlNetworkHandler;
import com.ss.android.socialbase.downloader.depend.DownloadAidlNotificationListener;
import com.ss.android.socialbase.downloader.depend.DownloadAidlRequestInterceptor;
import com.ss.android.socialbase.downloader.depend.DownloadAidlSegment;
import com.ss.android.socialbase.downloader.depend.IDownloadCompleteAidlHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener;
import com.ss.android.socialbase.downloader.exception.BaseException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadAidlTaskTest {

    /**
     * A binder in front of another one: asInterface finds no local object behind it, so calls go
     * through the Proxy and cross a Parcel, as they do from another process.
     */
    public static IBinder across(final IBinder target) {
        // onTransact gives the target the same code, parcels and flags, so the reply the caller
        // reads is the one the target's stub wrote.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void taskDataAndListenerCallbacksCrossAParcel() throws Exception {
        final DownloadInfo info = new DownloadInfo.DownloadInfoBuilder("http://127.0.0.1/app.apk")
                .setName("app.apk").setSavePath("/data/dl").build();
        info.setId(42);
        // heard is shared by the task stub and the listener, so the final assertion checks the
        // order of calls on both sides together.
        final List<String> heard = new ArrayList<>();
        // Wrapping the listener as well makes its later callbacks cross a Parcel too, not only the
        // task's methods.
        final DownloadAidlSegment listener = DownloadAidlSegment.DownloadAidlSegmentStub.asInterface(across(
                new RecordingSegment(heard).asBinder()));
        DownloadAidlTask.Stub stub = new TaskStub() {
            public DownloadInfo getDownloadInfo() {
                return info;
            }

            public int getListenerCount(int listenerType) {
                // Returning type plus 10 means that getting 12 for type 2 shows both the argument
                // and the result crossed the Parcel.
                return listenerType + 10;
            }

            public DownloadAidlSegment getTaskListener(int listenerType, int index) {
                heard.add("getTaskListener " + listenerType + "," + index);
                return listener;
            }
        };
        // Without across, asInterface finds the stub in the same process and returns it unwrapped.
        assertSame(stub, DownloadAidlTask.Stub.asInterface(stub));

        DownloadAidlTask remote = DownloadAidlTask.Stub.asInterface(across(stub));
        assertNotSame(stub, remote);
        // The info returned is a new object read from the Parcel, so each field checked below must
        // survive being written and read back.
        DownloadInfo copy = remote.getDownloadInfo();
        assertNotSame(info, copy);
        assertEquals(42, copy.getId());
        assertEquals("http://127.0.0.1/app.apk", copy.getUrl());
        assertEquals("app.apk", copy.getName());
        assertEquals("/data/dl", copy.getSavePath());
        assertEquals(12, remote.getListenerCount(2));
        // TaskStub returns null here, and the null must come back through the Parcel as null.
        assertNull(remote.getChunkStrategy());

        // The stub logs the arguments 1 and 3 before returning the listener. getListenerHash must
        // then give 77, RecordingSegment's value, which shows the call reaches the recording
        // listener.
        DownloadAidlSegment segment = remote.getTaskListener(1, 3);
        assertEquals(77, segment.getListenerHash());
        segment.onProgress(copy);
        // onFailed sends a BaseException along with the info, so code 1004 must survive the Parcel
        // for the log to read "onFailed 42 1004".
        segment.onFailed(copy, new BaseException(1004, "empty body"));
        // The stub's own entry comes first, then the two callbacks in the order they were made.
        assertEquals("[getTaskListener 1,3, onProgress 42, onFailed 42 1004]", heard.toString());
    }

    /**
     * Records only progress and failure, by task id and, for failures, by error code.
     * getListenerHash always returns 77 so the caller can tell this listener answered. All other
     * callbacks do nothing.
     */
    static class RecordingSegment extends DownloadAidlSegment.DownloadAidlSegmentStub {
        private final List<String> heard;

        RecordingSegment(List<String> heard) {
            this.heard = heard;
        }

        public int getListenerHash() {
            return 77;
        }

        public void onStart(DownloadInfo info) {
        }

        public void onFirstStart(DownloadInfo info) {
        }

        public void onPrepare(DownloadInfo info) {
        }

        public void onProgress(DownloadInfo info) {
            heard.add("onProgress " + info.getId());
        }

        public void onPause(DownloadInfo info) {
        }

        public void onSuccessed(DownloadInfo info) {
        }

        public void onFirstSuccess(DownloadInfo info) {
        }

        public void onCanceled(DownloadInfo info) {
        }

        public void onFailed(DownloadInfo info, BaseException e) {
            heard.add("onFailed " + info.getId() + " " + e.getErrorCode());
        }

        public void onRetry(DownloadInfo info, BaseException e) {
        }

        public void onRetryDelay(DownloadInfo info, BaseException e) {
        }

        public void onIntercept(DownloadInfo info) {
        }
    }

    /**
     * Gives null for every interface getter here and 0 for the chunk listener count. Each test's
     * subclass supplies the info, the listener count and the task listener.
     */
    abstract static class TaskStub extends DownloadAidlTask.Stub {
        public ChunkCntAidlCalculator getChunkStrategy() {
            return null;
        }

        public DownloadAidlSegment getListenerByType(int listenerType) {
            return null;
        }

        public IDownloadNotificationEventAidlListener getNotificationEventListener() {
            return null;
        }

        public DownloadAidlNotificationListener getNotificationClickHandler() {
            return null;
        }

        public DownloadAidlInterceptor getMonitor() {
            return null;
        }

        public DownloadAidlDepend getErrorListener() {
            return null;
        }

        public IDownloadForbiddenAidlHandler getForbiddenHandler() {
            return null;
        }

        public DownloadAidlRequestInterceptor getRetryDelayResolver() {
            return null;
        }

        public IDownloadDiskSpaceAidlHandler getDiskSpaceHandler() {
            return null;
        }

        public DownloadAidlNetworkHandler getProcessor() {
            return null;
        }

        public DownloadAidlFileProvider getFileUriProvider() {
            return null;
        }

        public int getChunkListenerCount() {
            return 0;
        }

        public IDownloadCompleteAidlHandler getChunkListener(int index) {
            return null;
        }
    }
}
