/*
 * Sends a pair of retry counts through a binder and gets back a long computed on the other side.
 * asInterface returns the stub itself for a local binder and a proxy otherwise. The proxy writes
 * the token, then retryNumber and retryCount, under code 1. The stub reads them in that order,
 * calls computeDuration and writes the long after the no-exception header.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder form of DurationResolver.
 */
public interface DownloadAidlRequestInterceptor extends IInterface {
    long computeDuration(int retryNumber, int retryCount) throws RemoteException;

    abstract class DownloadAidlRequestInterceptorStub extends Binder implements DownloadAidlRequestInterceptor {
        /**
         * Interface token, written first by the proxy and checked first by the stub.
         */
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.depend.IDownloadAidlRequestInterceptor";

        public DownloadAidlRequestInterceptorStub() {
            // Makes queryLocalInterface return this object, so same-process callers call
            // computeDuration directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, this process's own stub when it is local, and otherwise a
         * proxy that sends each call through the binder.
         */
        public static DownloadAidlRequestInterceptor asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof DownloadAidlRequestInterceptor)) {
                return new DownloadAidlRequestInterceptorStub.DownloadAidlRequestInterceptorProxy(iBinder);
            }
            return (DownloadAidlRequestInterceptor) localInterface;
        }

        public static DownloadAidlRequestInterceptor getDefaultImpl() {
            return DownloadAidlRequestInterceptorStub.DownloadAidlRequestInterceptorProxy.sDefaultImpl;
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
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Order matters: both arguments are ints, so reading retryCount first would
                    // silently swap them. For example, a call with (2, 5) arrives as retryNumber 2
                    // and retryCount 5.
                    int retryNumber = data.readInt();
                    int retryCount = data.readInt();
                    long result = computeDuration(retryNumber, retryCount);
                    reply.writeNoException();
                    // The long follows the header, which is where the proxy's readLong expects it.
                    reply.writeLong(result);
                    return true;
                }
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class DownloadAidlRequestInterceptorProxy implements DownloadAidlRequestInterceptor {
            /**
             * A static fallback, consulted only when transact returns false.
             */
            public static DownloadAidlRequestInterceptor sDefaultImpl;
            private IBinder mRemote;

            DownloadAidlRequestInterceptorProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public long computeDuration(int retryNumber, int retryCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(retryNumber);
                    data.writeInt(retryCount);
                    // A rejected transaction with a fallback set returns the fallback's value
                    // instead of reading the reply.
                    if (!this.mRemote.transact(1, data, reply, 0) && DownloadAidlRequestInterceptorStub.getDefaultImpl() != null) {
                        return DownloadAidlRequestInterceptorStub.getDefaultImpl().computeDuration(retryNumber, retryCount);
                    }
                    // Rethrows any exception written by the stub side before the long is read.
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
