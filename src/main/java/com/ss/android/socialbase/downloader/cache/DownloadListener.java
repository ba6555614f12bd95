/*
 * Declares the single callback through which the cache returns its loaded task and chunk maps,
 * with a Binder stub and proxy for it. A listener made from LoadCallback is handed to the cache as
 * a binder. When the cache lives elsewhere, it calls through a Proxy that writes both maps into a
 * Parcel under code FIRST_CALL_TRANSACTION. onTransact reads them back in the same order and calls
 * the subclass's onLoaded.
 */
package com.ss.android.socialbase.downloader.cache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;
import java.util.Map;

/**
 * Binder callback of the SQL cache: receives every stored task and its chunks, keyed by download
 * id, once loading has finished.
 */
public interface DownloadListener extends IInterface {
    /**
     * The token checked by enforceInterface, which must match on both ends.
     */
    String DESCRIPTOR = "com.ss.android.socialbase.downloader.cache.DownloadListener";

    void onLoaded(Map<Integer, DownloadInfo> infoMap, Map<Integer, List<DownloadChunk>> chunkMap) throws RemoteException;

    abstract class LoadCallback extends Binder implements DownloadListener {
        public LoadCallback() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A same-process binder comes back as the listener itself; any other is wrapped in a
         * Proxy.
         */
        public static DownloadListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DownloadListener) {
                return (DownloadListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // onLoaded is the only method, so FIRST_CALL_TRANSACTION is the only call code handled
            // and all others go to Binder.
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // The loader lets DownloadInfo and DownloadChunk values inside the maps be rebuilt.
            // The Integer keys come back boxed.
            ClassLoader loader = DownloadListener.class.getClassLoader();
            // The first read is the info map and the second the chunk map, matching the order the
            // Proxy writes them. Swapping the order on one side swaps the maps.
            onLoaded(data.readHashMap(loader), data.readHashMap(loader));
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DownloadListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onLoaded(Map<Integer, DownloadInfo> infoMap, Map<Integer, List<DownloadChunk>> chunkMap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(infoMap);
                    data.writeMap(chunkMap);
                    // With flags 0 this blocks the calling thread until onLoaded has returned on
                    // the listener's side.
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows here any exception the listener side reported in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
