/*
 * Passes a pair of ints, an id and a state, from one process to another through a binder.
 * asInterface picks the local stub or a proxy. The proxy writes the token, then id and state in
 * that order, under code 1. The stub's onTransact reads them back in the same order before calling
 * onStateChanged. Nothing is returned beyond the no-exception header.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder form of DownloadProgressListener: a task's state in the download process.
 */
public interface DownloadAidlProgressListener extends IInterface {
    void onStateChanged(int id, int state) throws RemoteException;

    abstract class DownloadAidlProgressListenerStub extends Binder implements DownloadAidlProgressListener {
        /**
         * The interface token that proxy and stub must agree on, checked at the start of each
         * transaction.
         */
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.depend.IDownloadAidlProgressListener";

        public DownloadAidlProgressListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, this process's own stub when it is local, and otherwise a
         * proxy that sends each call through the binder.
         */
        public static DownloadAidlProgressListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof DownloadAidlProgressListener)) {
                return new DownloadAidlProgressListenerStub.DownloadAidlProgressListenerProxy(iBinder);
            }
            return (DownloadAidlProgressListener) localInterface;
        }

        public static DownloadAidlProgressListener getDefaultImpl() {
            return DownloadAidlProgressListenerStub.DownloadAidlProgressListenerProxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the arguments in the order the proxy writes them, then writes the no-exception
         * header and the result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Only code 1 is defined. The reads must keep id before state to match the proxy's
                // writes; both are plain ints, so a swap would go unnoticed.
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int state = data.readInt();
                    onStateChanged(id, state);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Unknown codes are left to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class DownloadAidlProgressListenerProxy implements DownloadAidlProgressListener {
            /**
             * A fallback implementation, used only when it is set and transact returns false.
             */
            public static DownloadAidlProgressListener sDefaultImpl;
            private IBinder mRemote;

            DownloadAidlProgressListenerProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onStateChanged(int id, int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(state);
                    // Waits for the reply (flag 0). If transact reports false and a fallback is
                    // set, the fallback receives the same id and state.
                    if (!this.mRemote.transact(1, data, reply, 0) && DownloadAidlProgressListenerStub.getDefaultImpl() != null) {
                        DownloadAidlProgressListenerStub.getDefaultImpl().onStateChanged(id, state);
                        return;
                    }
                    reply.readException();
                } finally {
                    // Recycled on every path so the pooled parcels are not leaked.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
