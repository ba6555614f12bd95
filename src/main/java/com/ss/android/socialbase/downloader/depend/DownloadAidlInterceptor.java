/*
 * Asks another process a yes-or-no question through a method with no arguments. The proxy sends
 * only the interface token under transaction code 1. It reads an exception header and then an int,
 * which becomes true when non-zero. The stub answers by calling shouldIntercept on the
 * implementing object and writing 1 or 0. asInterface decides whether callers talk to that object
 * directly or through the proxy.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadAidlInterceptor extends IInterface {
    boolean shouldIntercept() throws RemoteException;

    abstract class DownloadAidlInterceptorStub extends Binder implements DownloadAidlInterceptor {
        public DownloadAidlInterceptorStub() {
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadAidlInterceptor");
        }

        /**
         * A null binder yields null. A binder registered in this process by the stub constructor
         * returns the stub itself, and any other binder gets a proxy.
         */
        public static DownloadAidlInterceptor asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadAidlInterceptor");
            if (localInterface == null || !(localInterface instanceof DownloadAidlInterceptor)) {
                return new DownloadAidlInterceptorStub.DownloadAidlInterceptorProxy(iBinder);
            }
            return (DownloadAidlInterceptor) localInterface;
        }

        public static DownloadAidlInterceptor getDefaultImpl() {
            return DownloadAidlInterceptorStub.DownloadAidlInterceptorProxy.sDefaultImpl;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadAidlInterceptor");
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            // The call has no arguments, so the token check is the only read from data.
            data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadAidlInterceptor");
            boolean shouldIntercept = shouldIntercept();
            reply.writeNoException();
            // A boolean travels as an int: true becomes 1 and false becomes 0.
            reply.writeInt(shouldIntercept ? 1 : 0);
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class DownloadAidlInterceptorProxy implements DownloadAidlInterceptor {
            public static DownloadAidlInterceptor sDefaultImpl;
            private IBinder mRemote;

            DownloadAidlInterceptorProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean shouldIntercept() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadAidlInterceptor");
                    // When the remote side does not handle code 1 and a default implementation is
                    // set, that implementation's answer is returned instead.
                    if (!this.mRemote.transact(1, data, reply, 0) && DownloadAidlInterceptorStub.getDefaultImpl() != null) {
                        return DownloadAidlInterceptorStub.getDefaultImpl().shouldIntercept();
                    }
                    reply.readException();
                    // Any non-zero int counts as true, not only 1.
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    // The Parcels are recycled even when the fallback returns early or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
