/*
 * Declares the remote operations of the download cache, with a Binder stub and proxy for them. A
 * caller gets its handle from asInterface: in the same process this is the service object itself,
 * elsewhere a Proxy. onTransact unpacks the argument list, and call dispatches by position to the
 * subclass's implementation before the result is written back. Three things must stay in the same
 * order: the method order below, the index each Proxy method passes, and the cases in
 * CacheBase.call. Changing one without the others sends calls to the wrong method.
 */
package com.ss.android.socialbase.downloader.cache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Binder interface of the SQL download cache, served by SqlDownloadCacheService. Each call is
 * transaction FIRST_CALL_TRANSACTION plus its position below; the arguments travel as one list
 * of parcel values and the result as one value.
 */
public interface CacheContract extends IInterface {
    /**
     * The interface token written by every proxy call and checked by enforceInterface. Both sides
     * must use the same string or the call is refused.
     */
    String DESCRIPTOR = "com.ss.android.socialbase.downloader.cache.CacheContract";

    /**
     * This is position 0 and ignoreChunks is the last, at position 33. That is where onTransact's
     * upper bound of FIRST_CALL_TRANSACTION + 33 comes from. Inserting a method anywhere shifts
     * every later position.
     */
    void ignoreInfo(DownloadInfo info) throws RemoteException;

    void updateChunkOffsetAsync(int id, int chunkIndex, int hostChunkIndex, long curOffset) throws RemoteException;

    void updateChunkIndexAsync(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex) throws RemoteException;

    DownloadInfo markInvalid(int id) throws RemoteException;

    void replaceChunks(int id, List<DownloadChunk> chunks) throws RemoteException;

    void insertChunkAsync(DownloadChunk chunk) throws RemoteException;

    void insertChunk(DownloadChunk chunk) throws RemoteException;

    void requestReload() throws RemoteException;

    /**
     * The listener crosses as its binder, not as a value. The service side rebuilds it with
     * LoadCallback.asInterface, so a listener in another process reaches the service as a Proxy.
     */
    void setListener(DownloadListener listener) throws RemoteException;

    DownloadInfo markPaused(int id, long curBytes) throws RemoteException;

    List<DownloadInfo> queryByUrl(String url) throws RemoteException;

    List<DownloadInfo> queryCompletedByMimeType(String mimeType) throws RemoteException;

    List<DownloadInfo> queryFailedByMimeType(String mimeType) throws RemoteException;

    List<DownloadInfo> queryDownloadingByMimeType(String mimeType) throws RemoteException;

    DownloadInfo queryInfo(int id) throws RemoteException;

    boolean deleteInfo(int id) throws RemoteException;

    boolean removeTask(int id) throws RemoteException;

    DownloadInfo peekInfo(int id) throws RemoteException;

    DownloadInfo markStarted(int id) throws RemoteException;

    DownloadInfo markPrepared(int id) throws RemoteException;

    void updateChunkOffsetByIndex(int id, int chunkIndex, long curOffset) throws RemoteException;

    List<DownloadChunk> queryChunks(int id) throws RemoteException;

    void deleteChunks(int id) throws RemoteException;

    boolean awaitCacheSynced() throws RemoteException;

    DownloadInfo updateChunkCount(int id, int chunkCount) throws RemoteException;

    List<DownloadInfo> queryAllInfos() throws RemoteException;

    void clearAllAsync() throws RemoteException;

    boolean isCacheSynced() throws RemoteException;

    boolean saveInfoAsync(DownloadInfo info) throws RemoteException;

    DownloadInfo markFailed(int id, long curBytes) throws RemoteException;

    DownloadInfo markCompleted(int id, long curBytes) throws RemoteException;

    DownloadInfo markReady(int id, long totalBytes, String eTag, String name) throws RemoteException;

    DownloadInfo markRunning(int id, long curBytes) throws RemoteException;

    void ignoreChunks(int id, List<DownloadChunk> chunks) throws RemoteException;

    /**
     * The service-side base class, whose subclasses implement the cache methods. The constructor's
     * attachInterface is what lets asInterface return this object directly to callers in the same
     * process.
     */
    abstract class CacheBase extends Binder implements CacheContract {
        public CacheBase() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CacheContract asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the attached object only when the binder lives in this
            // process. Calls then skip parcelling entirely, and arguments and results are passed
            // as the same objects.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CacheContract) {
                return (CacheContract) local;
            }
            // A remote binder gets a new Proxy on each call. A proxy keeps no state beyond the
            // binder, so several can coexist.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query and is answered without a
            // token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only the 34 method positions are dispatched. With FIRST_CALL_TRANSACTION equal to 1,
            // those are codes 1 to 34; any other code goes to Binder's own handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 33) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface throws when the token is not DESCRIPTOR, so a caller built against
            // another interface is rejected before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // The class loader is needed to rebuild DownloadInfo and DownloadChunk values inside
            // the list. The list must be written with writeList, in the order the matching case
            // reads it.
            List<?> args = data.readArrayList(CacheContract.class.getClassLoader());
            // The position is the code minus FIRST_CALL_TRANSACTION. For example, code
            // FIRST_CALL_TRANSACTION + 14 reaches queryInfo(id).
            Object result = call(code - FIRST_CALL_TRANSACTION, args);
            // The exception header goes first because Proxy.call reads it with readException
            // before the value.
            reply.writeNoException();
            // Void methods return null from call, so their reply still carries one value, a null.
            reply.writeValue(result);
            return true;
        }

        @SuppressWarnings("unchecked")
        private Object call(int method, List<?> a) throws RemoteException {
            switch (method) {
                case 0: ignoreInfo((DownloadInfo) a.get(0)); return null;
                case 1: updateChunkOffsetAsync((Integer) a.get(0), (Integer) a.get(1), (Integer) a.get(2), (Long) a.get(3)); return null;
                case 2: updateChunkIndexAsync((Integer) a.get(0), (Integer) a.get(1), (Integer) a.get(2), (Integer) a.get(3)); return null;
                case 3: return markInvalid((Integer) a.get(0));
                case 4: replaceChunks((Integer) a.get(0), (List<DownloadChunk>) a.get(1)); return null;
                case 5: insertChunkAsync((DownloadChunk) a.get(0)); return null;
                case 6: insertChunk((DownloadChunk) a.get(0)); return null;
                case 7: requestReload(); return null;
                // Position 8 arrives as a raw IBinder and is turned back into a listener here.
                case 8: setListener(DownloadListener.LoadCallback.asInterface((IBinder) a.get(0))); return null;
                case 9: return markPaused((Integer) a.get(0), (Long) a.get(1));
                case 10: return queryByUrl((String) a.get(0));
                case 11: return queryCompletedByMimeType((String) a.get(0));
                case 12: return queryFailedByMimeType((String) a.get(0));
                case 13: return queryDownloadingByMimeType((String) a.get(0));
                case 14: return queryInfo((Integer) a.get(0));
                case 15: return deleteInfo((Integer) a.get(0));
                case 16: return removeTask((Integer) a.get(0));
                case 17: return peekInfo((Integer) a.get(0));
                case 18: return markStarted((Integer) a.get(0));
                case 19: return markPrepared((Integer) a.get(0));
                case 20: updateChunkOffsetByIndex((Integer) a.get(0), (Integer) a.get(1), (Long) a.get(2)); return null;
                case 21: return queryChunks((Integer) a.get(0));
                case 22: deleteChunks((Integer) a.get(0)); return null;
                case 23: return awaitCacheSynced();
                case 24: return updateChunkCount((Integer) a.get(0), (Integer) a.get(1));
                case 25: return queryAllInfos();
                case 26: clearAllAsync(); return null;
                case 27: return isCacheSynced();
                case 28: return saveInfoAsync((DownloadInfo) a.get(0));
                case 29: return markFailed((Integer) a.get(0), (Long) a.get(1));
                case 30: return markCompleted((Integer) a.get(0), (Long) a.get(1));
                case 31: return markReady((Integer) a.get(0), (Long) a.get(1), (String) a.get(2), (String) a.get(3));
                case 32: return markRunning((Integer) a.get(0), (Long) a.get(1));
                // The default branch serves position 33. onTransact's range check keeps any other
                // position from reaching it.
                default: ignoreChunks((Integer) a.get(0), (List<DownloadChunk>) a.get(1)); return null;
            }
        }

        @SuppressWarnings("unchecked")
        private static class Proxy implements CacheContract {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Each call is synchronous because flags are 0, so the calling thread blocks until the
             * service replies. Both parcels are recycled in finally, even when transact or
             * readException throws.
             */
            private Object call(int method, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Varargs boxes primitives, so an int id is sent as Integer and a long as
                    // Long, matching the casts in CacheBase.call. A call with no arguments sends
                    // an empty list.
                    data.writeList(Arrays.asList(args));
                    remote.transact(FIRST_CALL_TRANSACTION + method, data, reply, 0);
                    reply.readException();
                    // For void methods this reads back the null that onTransact wrote.
                    return reply.readValue(CacheContract.class.getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A null reply reads as false rather than failing on unboxing.
             */
            private boolean isTrue(Object value) {
                return Boolean.TRUE.equals(value);
            }

            public void ignoreInfo(DownloadInfo info) throws RemoteException { call(0, info); }
            public void updateChunkOffsetAsync(int id, int chunkIndex, int hostChunkIndex, long curOffset) throws RemoteException { call(1, id, chunkIndex, hostChunkIndex, curOffset); }
            public void updateChunkIndexAsync(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex) throws RemoteException { call(2, id, chunkIndex, hostChunkIndex, newChunkIndex); }
            public DownloadInfo markInvalid(int id) throws RemoteException { return (DownloadInfo) call(3, id); }
            public void replaceChunks(int id, List<DownloadChunk> chunks) throws RemoteException { call(4, id, chunks); }
            public void insertChunkAsync(DownloadChunk chunk) throws RemoteException { call(5, chunk); }
            public void insertChunk(DownloadChunk chunk) throws RemoteException { call(6, chunk); }
            public void requestReload() throws RemoteException { call(7); }
            /**
             * Only the binder is sent. A null listener crosses as null, and asInterface on the
             * other side turns it back into null.
             */
            public void setListener(DownloadListener listener) throws RemoteException { call(8, listener == null ? null : listener.asBinder()); }
            public DownloadInfo markPaused(int id, long curBytes) throws RemoteException { return (DownloadInfo) call(9, id, curBytes); }
            public List<DownloadInfo> queryByUrl(String url) throws RemoteException { return (List<DownloadInfo>) call(10, url); }
            public List<DownloadInfo> queryCompletedByMimeType(String mimeType) throws RemoteException { return (List<DownloadInfo>) call(11, mimeType); }
            public List<DownloadInfo> queryFailedByMimeType(String mimeType) throws RemoteException { return (List<DownloadInfo>) call(12, mimeType); }
            public List<DownloadInfo> queryDownloadingByMimeType(String mimeType) throws RemoteException { return (List<DownloadInfo>) call(13, mimeType); }
            public DownloadInfo queryInfo(int id) throws RemoteException { return (DownloadInfo) call(14, id); }
            public boolean deleteInfo(int id) throws RemoteException { return isTrue(call(15, id)); }
            public boolean removeTask(int id) throws RemoteException { return isTrue(call(16, id)); }
            public DownloadInfo peekInfo(int id) throws RemoteException { return (DownloadInfo) call(17, id); }
            public DownloadInfo markStarted(int id) throws RemoteException { return (DownloadInfo) call(18, id); }
            public DownloadInfo markPrepared(int id) throws RemoteException { return (DownloadInfo) call(19, id); }
            public void updateChunkOffsetByIndex(int id, int chunkIndex, long curOffset) throws RemoteException { call(20, id, chunkIndex, curOffset); }
            public List<DownloadChunk> queryChunks(int id) throws RemoteException { return (List<DownloadChunk>) call(21, id); }
            public void deleteChunks(int id) throws RemoteException { call(22, id); }
            public boolean awaitCacheSynced() throws RemoteException { return isTrue(call(23)); }
            public DownloadInfo updateChunkCount(int id, int chunkCount) throws RemoteException { return (DownloadInfo) call(24, id, chunkCount); }
            public List<DownloadInfo> queryAllInfos() throws RemoteException { return (List<DownloadInfo>) call(25); }
            public void clearAllAsync() throws RemoteException { call(26); }
            public boolean isCacheSynced() throws RemoteException { return isTrue(call(27)); }
            public boolean saveInfoAsync(DownloadInfo info) throws RemoteException { return isTrue(call(28, info)); }
            public DownloadInfo markFailed(int id, long curBytes) throws RemoteException { return (DownloadInfo) call(29, id, curBytes); }
            public DownloadInfo markCompleted(int id, long curBytes) throws RemoteException { return (DownloadInfo) call(30, id, curBytes); }
            public DownloadInfo markReady(int id, long totalBytes, String eTag, String name) throws RemoteException { return (DownloadInfo) call(31, id, totalBytes, eTag, name); }
            public DownloadInfo markRunning(int id, long curBytes) throws RemoteException { return (DownloadInfo) call(32, id, curBytes); }
            public void ignoreChunks(int id, List<DownloadChunk> chunks) throws RemoteException { call(33, id, chunks); }
        }
    }
}
