package com.ss.android.socialbase.downloader.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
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

/**
 * Binder interface for reading a download task's info, status and attached handlers across
 * processes; transaction codes and parcel layouts must match on both sides.
 */
public interface DownloadAidlTask extends IInterface {

    DownloadInfo getDownloadInfo() throws RemoteException;

    ChunkCntAidlCalculator getListener() throws RemoteException;

    int queryStatus(int statusQuery) throws RemoteException;

    DownloadAidlSegment getSegment(int cacheIndexQuery, int chunkIndexQuery) throws RemoteException;

    DownloadAidlSegment getSegmentAt(int cacheIndexQuery) throws RemoteException;

    IDownloadNotificationEventAidlListener getDownloadCallback() throws RemoteException;

    DownloadAidlNotificationListener getNotificationListener() throws RemoteException;

    DownloadAidlInterceptor getDownloadMonitor() throws RemoteException;

    DownloadAidlDepend getRetryHandler() throws RemoteException;

    IDownloadForbiddenAidlHandler getSpeedListener() throws RemoteException;

    DownloadAidlRequestInterceptor getRequestInterceptor() throws RemoteException;

    IDownloadDiskSpaceAidlHandler getStatusListener() throws RemoteException;

    DownloadAidlNetworkHandler getNetworkHandler() throws RemoteException;

    DownloadAidlFileProvider getChunkCache() throws RemoteException;

    int getState() throws RemoteException;

    IDownloadCompleteAidlHandler getHandler(int index) throws RemoteException;

    abstract class Stub extends Binder implements DownloadAidlTask {

        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.model.DownloadAidlTask";

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION; getSegment is +3 and getSegmentAt is
         * +4 even though they are declared in the other order. Renumbering any code breaks
         * processes built against the old numbering.
         */
        static final int TRANSACTION_getDownloadInfo = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_getListener = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_queryStatus = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_getSegmentAt = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_getSegment = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_getDownloadCallback = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_getNotificationListener = IBinder.FIRST_CALL_TRANSACTION + 6;

        static final int TRANSACTION_getDownloadMonitor = IBinder.FIRST_CALL_TRANSACTION + 7;

        static final int TRANSACTION_getRetryHandler = IBinder.FIRST_CALL_TRANSACTION + 8;

        static final int TRANSACTION_getSpeedListener = IBinder.FIRST_CALL_TRANSACTION + 9;

        static final int TRANSACTION_getRequestInterceptor = IBinder.FIRST_CALL_TRANSACTION + 10;

        static final int TRANSACTION_getStatusListener = IBinder.FIRST_CALL_TRANSACTION + 11;

        static final int TRANSACTION_getNetworkHandler = IBinder.FIRST_CALL_TRANSACTION + 12;

        static final int TRANSACTION_getChunkCache = IBinder.FIRST_CALL_TRANSACTION + 13;

        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 14;

        static final int TRANSACTION_getHandler = IBinder.FIRST_CALL_TRANSACTION + 15;

        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface in the same process returns it
            // directly instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a Proxy that marshals each call.
         */
        public static DownloadAidlTask asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && queryLocalInterface instanceof DownloadAidlTask) {
                return (DownloadAidlTask) queryLocalInterface;
            }
            return new DownloadAidlTask.Stub.Proxy(iBinder);
        }

        /**
         * The default implementation is only consulted by Proxy when the remote side does not
         * handle a transaction; it stays null unless something assigns sDefaultImpl.
         */
        public static DownloadAidlTask getDefaultImpl() {
            return DownloadAidlTask.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return DownloadAidlTask.Stub.this;
        }

        /**
         * Each case checks the interface token, calls the local method, writes the "no exception"
         * marker, then the result; the reply order must match what Proxy reads.
         */
        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            DownloadInfo downloadInfo;
            IInterface aidlListener;
            IInterface iInterface;
            switch (i) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    parcel.enforceInterface(DESCRIPTOR);
                    downloadInfo = getDownloadInfo();
                    parcel2.writeNoException();
                    // A leading 1 or 0 flag tells the reader whether a DownloadInfo follows, so a
                    // null result crosses the boundary as just the 0 flag.
                    if (downloadInfo != null) {
                        parcel2.writeInt(1);
                        downloadInfo.writeToParcel(parcel2, 1);
                    } else {
                        parcel2.writeInt(0);
                    }
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 1:
                    parcel.enforceInterface(DESCRIPTOR);
                    aidlListener = getListener();
                    parcel2.writeNoException();
                    // Callback objects travel as binders; a null result is written as a null
                    // binder, which the proxy side turns back into null via asInterface.
                    parcel2.writeStrongBinder((aidlListener != null) ? aidlListener.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 2:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The request carries one int argument, read in the same order the proxy wrote
                    // it.
                    int queryStatus = queryStatus(parcel.readInt());
                    parcel2.writeNoException();
                    parcel2.writeInt(queryStatus);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 3:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The two ints are read in argument order (cacheIndexQuery, then
                    // chunkIndexQuery); swapping the proxy's write order would silently swap them.
                    iInterface = getSegment(parcel.readInt(), parcel.readInt());
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((iInterface != null) ? iInterface.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 4:
                    parcel.enforceInterface(DESCRIPTOR);
                    iInterface = getSegmentAt(parcel.readInt());
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((iInterface != null) ? iInterface.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 5:
                    parcel.enforceInterface(DESCRIPTOR);
                    aidlListener = getDownloadCallback();
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((aidlListener != null) ? aidlListener.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 6:
                    parcel.enforceInterface(DESCRIPTOR);
                    iInterface = getNotificationListener();
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((iInterface != null) ? iInterface.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 7:
                    parcel.enforceInterface(DESCRIPTOR);
                    iInterface = getDownloadMonitor();
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((iInterface != null) ? iInterface.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 8:
                    parcel.enforceInterface(DESCRIPTOR);
                    iInterface = getRetryHandler();
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((iInterface != null) ? iInterface.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 9:
                    parcel.enforceInterface(DESCRIPTOR);
                    iInterface = getSpeedListener();
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((iInterface != null) ? iInterface.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 10:
                    parcel.enforceInterface(DESCRIPTOR);
                    iInterface = getRequestInterceptor();
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((iInterface != null) ? iInterface.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 11:
                    parcel.enforceInterface(DESCRIPTOR);
                    iInterface = getStatusListener();
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((iInterface != null) ? iInterface.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 12:
                    parcel.enforceInterface(DESCRIPTOR);
                    iInterface = getNetworkHandler();
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((iInterface != null) ? iInterface.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 13:
                    parcel.enforceInterface(DESCRIPTOR);
                    iInterface = getChunkCache();
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((iInterface != null) ? iInterface.asBinder() : null);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 14:
                    parcel.enforceInterface(DESCRIPTOR);
                    int state = getState();
                    parcel2.writeNoException();
                    parcel2.writeInt(state);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 15:
                    parcel.enforceInterface(DESCRIPTOR);
                    iInterface = getHandler(parcel.readInt());
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder((iInterface != null) ? iInterface.asBinder() : null);
                    return true;
                // Answers the standard descriptor query without an interface-token check, as the
                // binder framework expects.
                case IBinder.INTERFACE_TRANSACTION:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes are passed to Binder, which reports them as unhandled, so
                    // Proxy may fall back to the default implementation.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class Proxy implements DownloadAidlTask {

            public static DownloadAidlTask sDefaultImpl;

            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public DownloadInfo getDownloadInfo() throws RemoteException {
                // Both parcels come from the shared pool and are always returned in the finally
                // block, including when readException rethrows a remote exception.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    // If the remote did not handle the code but a default implementation exists,
                    // the call goes to that implementation instead; otherwise the reply is read,
                    // and readException rethrows any exception sent from the other process.
                    if (remote.transact(Stub.TRANSACTION_getDownloadInfo, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        // Mirrors the 1/0 presence flag written by onTransact; a zero flag means
                        // the remote returned null.
                        if (obtain2.readInt() != 0) {
                            return DownloadInfo.CREATOR.createFromParcel(obtain2);
                        } else {
                            return null;
                        }
                    }
                    return Stub.getDefaultImpl().getDownloadInfo();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public ChunkCntAidlCalculator getListener() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getListener, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        // The returned binder is wrapped with the callback type's own asInterface,
                        // so a binder from this process yields the local object.
                        return ChunkCntAidlCalculator.ChunkCntAidlCalculatorStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getListener();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int queryStatus(int statusQuery) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    // Arguments are written after the interface token in declaration order,
                    // matching the reads in onTransact.
                    obtain.writeInt(statusQuery);
                    if (remote.transact(Stub.TRANSACTION_queryStatus, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readInt();
                    }
                    return Stub.getDefaultImpl().queryStatus(statusQuery);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public DownloadAidlSegment getSegment(int cacheIndexQuery, int chunkIndexQuery) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(cacheIndexQuery);
                    obtain.writeInt(chunkIndexQuery);
                    if (remote.transact(Stub.TRANSACTION_getSegment, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return DownloadAidlSegment.DownloadAidlSegmentStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getSegment(cacheIndexQuery, chunkIndexQuery);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public DownloadAidlSegment getSegmentAt(int cacheIndexQuery) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(cacheIndexQuery);
                    // Uses code +4, which onTransact routes to getSegmentAt; this must stay in
                    // step with the server-side case.
                    if (remote.transact(TRANSACTION_getSegmentAt, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return DownloadAidlSegment.DownloadAidlSegmentStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getSegmentAt(cacheIndexQuery);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public IDownloadNotificationEventAidlListener getDownloadCallback() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getDownloadCallback, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getDownloadCallback();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public DownloadAidlNotificationListener getNotificationListener() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getNotificationListener, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return DownloadAidlNotificationListener.DownloadAidlNotificationListenerStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getNotificationListener();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public DownloadAidlInterceptor getDownloadMonitor() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getDownloadMonitor, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return DownloadAidlInterceptor.DownloadAidlInterceptorStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getDownloadMonitor();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public DownloadAidlDepend getRetryHandler() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getRetryHandler, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return DownloadAidlDepend.DownloadAidlDependStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getRetryHandler();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public IDownloadForbiddenAidlHandler getSpeedListener() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getSpeedListener, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return IDownloadForbiddenAidlHandler.IDownloadForbiddenAidlHandlerStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getSpeedListener();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public DownloadAidlRequestInterceptor getRequestInterceptor() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getRequestInterceptor, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return DownloadAidlRequestInterceptor.DownloadAidlRequestInterceptorStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getRequestInterceptor();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public IDownloadDiskSpaceAidlHandler getStatusListener() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getStatusListener, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return IDownloadDiskSpaceAidlHandler.IDownloadDiskSpaceAidlHandlerStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getStatusListener();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public DownloadAidlNetworkHandler getNetworkHandler() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getNetworkHandler, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return DownloadAidlNetworkHandler.DownloadAidlNetworkHandlerStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getNetworkHandler();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public DownloadAidlFileProvider getChunkCache() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getChunkCache, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return DownloadAidlFileProvider.DownloadAidlFileProviderStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getChunkCache();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getState, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        // The state is a raw int with no presence flag; a remote exception is
                        // rethrown before it is read.
                        return obtain2.readInt();
                    }
                    return Stub.getDefaultImpl().getState();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public IDownloadCompleteAidlHandler getHandler(int index) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    // The index is sent as-is; any range checking happens in the implementation on
                    // the other side.
                    obtain.writeInt(index);
                    if (remote.transact(Stub.TRANSACTION_getHandler, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return IDownloadCompleteAidlHandler.IDownloadCompleteAidlHandlerStub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getHandler(index);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
