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
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof DownloadAidlTask) {
                return (DownloadAidlTask) localInterface;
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
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            DownloadInfo downloadInfo;
            IInterface result;
            switch (code) {
                case TRANSACTION_getDownloadInfo:
                    data.enforceInterface(DESCRIPTOR);
                    downloadInfo = getDownloadInfo();
                    reply.writeNoException();
                    // A leading 1 or 0 flag tells the reader whether a DownloadInfo follows, so a
                    // null result crosses the boundary as just the 0 flag.
                    if (downloadInfo != null) {
                        reply.writeInt(1);
                        downloadInfo.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getListener:
                    data.enforceInterface(DESCRIPTOR);
                    result = getListener();
                    reply.writeNoException();
                    // Callback objects travel as binders; a null result is written as a null
                    // binder, which the proxy side turns back into null via asInterface.
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_queryStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // The request carries one int argument, read in the same order the proxy wrote
                    // it.
                    int status = queryStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case TRANSACTION_getSegment:
                    data.enforceInterface(DESCRIPTOR);
                    // The two ints are read in argument order (cacheIndexQuery, then
                    // chunkIndexQuery); swapping the proxy's write order would silently swap them.
                    result = getSegment(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getSegmentAt:
                    data.enforceInterface(DESCRIPTOR);
                    result = getSegmentAt(data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getDownloadCallback:
                    data.enforceInterface(DESCRIPTOR);
                    result = getDownloadCallback();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getNotificationListener:
                    data.enforceInterface(DESCRIPTOR);
                    result = getNotificationListener();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getDownloadMonitor:
                    data.enforceInterface(DESCRIPTOR);
                    result = getDownloadMonitor();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getRetryHandler:
                    data.enforceInterface(DESCRIPTOR);
                    result = getRetryHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getSpeedListener:
                    data.enforceInterface(DESCRIPTOR);
                    result = getSpeedListener();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getRequestInterceptor:
                    data.enforceInterface(DESCRIPTOR);
                    result = getRequestInterceptor();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getStatusListener:
                    data.enforceInterface(DESCRIPTOR);
                    result = getStatusListener();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getNetworkHandler:
                    data.enforceInterface(DESCRIPTOR);
                    result = getNetworkHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getChunkCache:
                    data.enforceInterface(DESCRIPTOR);
                    result = getChunkCache();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getState:
                    data.enforceInterface(DESCRIPTOR);
                    int state = getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_getHandler:
                    data.enforceInterface(DESCRIPTOR);
                    result = getHandler(data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                // Answers the standard descriptor query without an interface-token check, as the
                // binder framework expects.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes are passed to Binder, which reports them as unhandled, so
                    // Proxy may fall back to the default implementation.
                    return super.onTransact(code, data, reply, flags);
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
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // If the remote did not handle the code but a default implementation exists,
                    // the call goes to that implementation instead; otherwise the reply is read,
                    // and readException rethrows any exception sent from the other process.
                    if (remote.transact(Stub.TRANSACTION_getDownloadInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Mirrors the 1/0 presence flag written by onTransact; a zero flag means
                        // the remote returned null.
                        if (reply.readInt() != 0) {
                            return DownloadInfo.CREATOR.createFromParcel(reply);
                        } else {
                            return null;
                        }
                    }
                    return Stub.getDefaultImpl().getDownloadInfo();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ChunkCntAidlCalculator getListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The returned binder is wrapped with the callback type's own asInterface,
                        // so a binder from this process yields the local object.
                        return ChunkCntAidlCalculator.ChunkCntAidlCalculatorStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getListener();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryStatus(int statusQuery) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments are written after the interface token in declaration order,
                    // matching the reads in onTransact.
                    data.writeInt(statusQuery);
                    if (remote.transact(Stub.TRANSACTION_queryStatus, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().queryStatus(statusQuery);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlSegment getSegment(int cacheIndexQuery, int chunkIndexQuery) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(cacheIndexQuery);
                    data.writeInt(chunkIndexQuery);
                    if (remote.transact(Stub.TRANSACTION_getSegment, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlSegment.DownloadAidlSegmentStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getSegment(cacheIndexQuery, chunkIndexQuery);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlSegment getSegmentAt(int cacheIndexQuery) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(cacheIndexQuery);
                    // Uses code +4, which onTransact routes to getSegmentAt; this must stay in
                    // step with the server-side case.
                    if (remote.transact(TRANSACTION_getSegmentAt, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlSegment.DownloadAidlSegmentStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getSegmentAt(cacheIndexQuery);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IDownloadNotificationEventAidlListener getDownloadCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getDownloadCallback, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getDownloadCallback();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlNotificationListener getNotificationListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getNotificationListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlNotificationListener.DownloadAidlNotificationListenerStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getNotificationListener();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlInterceptor getDownloadMonitor() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getDownloadMonitor, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlInterceptor.DownloadAidlInterceptorStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getDownloadMonitor();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlDepend getRetryHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getRetryHandler, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlDepend.DownloadAidlDependStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getRetryHandler();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IDownloadForbiddenAidlHandler getSpeedListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getSpeedListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return IDownloadForbiddenAidlHandler.IDownloadForbiddenAidlHandlerStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getSpeedListener();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlRequestInterceptor getRequestInterceptor() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getRequestInterceptor, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlRequestInterceptor.DownloadAidlRequestInterceptorStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getRequestInterceptor();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IDownloadDiskSpaceAidlHandler getStatusListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getStatusListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return IDownloadDiskSpaceAidlHandler.IDownloadDiskSpaceAidlHandlerStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getStatusListener();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlNetworkHandler getNetworkHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getNetworkHandler, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlNetworkHandler.DownloadAidlNetworkHandlerStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getNetworkHandler();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlFileProvider getChunkCache() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getChunkCache, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlFileProvider.DownloadAidlFileProviderStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getChunkCache();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getState, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The state is a raw int with no presence flag; a remote exception is
                        // rethrown before it is read.
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getState();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IDownloadCompleteAidlHandler getHandler(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The index is sent as-is; any range checking happens in the implementation on
                    // the other side.
                    data.writeInt(index);
                    if (remote.transact(Stub.TRANSACTION_getHandler, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return IDownloadCompleteAidlHandler.IDownloadCompleteAidlHandlerStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getHandler(index);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
