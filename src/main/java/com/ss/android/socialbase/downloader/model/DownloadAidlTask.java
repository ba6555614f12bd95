/*
 * Defines a Binder interface through which one process asks another for a download task's info and
 * its callback objects, and implements both ends of each call. A caller wraps an IBinder with
 * Stub.asInterface. It gets the stub itself when the binder lives in its own process, or a Proxy
 * otherwise. Each Proxy method writes the interface token and any int arguments into a Parcel,
 * sends it with a fixed transaction code, and reads back an int, a DownloadInfo behind a presence
 * flag, or a strong binder that it wraps in the matching callback type. On the serving side,
 * onTransact checks the token, calls the real method and writes the result in the same layout.
 */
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
 * Every method declares RemoteException because a Proxy call crosses a process boundary. An
 * implementation that asInterface returns locally is called directly, with no parcels.
 */
public interface DownloadAidlTask extends IInterface {

    /**
     * Through a Proxy this returns a new DownloadInfo rebuilt from the reply, so changes made to
     * it stay in the calling process. A caller in the same process gets whatever object the
     * implementation returns.
     */
    DownloadInfo getDownloadInfo() throws RemoteException;

    /**
     * Returns a live callback, not a copy. The server sends the object's binder, so calls on the
     * result run in the process that owns the object.
     */
    ChunkCntAidlCalculator getChunkStrategy() throws RemoteException;

    /**
     * listenerType crosses the boundary as a plain int. Neither the proxy nor onTransact checks
     * its range, so the implementation decides what each value means.
     */
    int getListenerCount(int listenerType) throws RemoteException;

    DownloadAidlSegment getTaskListener(int listenerType, int index) throws RemoteException;

    DownloadAidlSegment getListenerByType(int listenerType) throws RemoteException;

    IDownloadNotificationEventAidlListener getNotificationEventListener() throws RemoteException;

    DownloadAidlNotificationListener getNotificationClickHandler() throws RemoteException;

    DownloadAidlInterceptor getMonitor() throws RemoteException;

    DownloadAidlDepend getErrorListener() throws RemoteException;

    IDownloadForbiddenAidlHandler getForbiddenHandler() throws RemoteException;

    DownloadAidlRequestInterceptor getRetryDelayResolver() throws RemoteException;

    IDownloadDiskSpaceAidlHandler getDiskSpaceHandler() throws RemoteException;

    DownloadAidlNetworkHandler getProcessor() throws RemoteException;

    DownloadAidlFileProvider getFileUriProvider() throws RemoteException;

    int getChunkListenerCount() throws RemoteException;

    /**
     * index is passed through unchecked. The implementation behind the Stub decides what an
     * out-of-range value returns.
     */
    IDownloadCompleteAidlHandler getChunkListener(int index) throws RemoteException;

    abstract class Stub extends Binder implements DownloadAidlTask {

        /**
         * The interface token. Each Proxy call writes it first, onTransact rejects a parcel that
         * carries a different token, and attachInterface registers the stub under it. Both
         * processes must therefore use the identical string.
         */
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.model.DownloadAidlTask";

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION; getTaskListener is +3 and
         * getListenerByType is +4 even though they are declared in the other order. Renumbering
         * any code breaks processes built against the old numbering.
         */
        static final int TRANSACTION_getDownloadInfo = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_getChunkStrategy = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_getListenerCount = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_getListenerByType = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_getTaskListener = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_getNotificationEventListener = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_getNotificationClickHandler = IBinder.FIRST_CALL_TRANSACTION + 6;

        static final int TRANSACTION_getMonitor = IBinder.FIRST_CALL_TRANSACTION + 7;

        static final int TRANSACTION_getErrorListener = IBinder.FIRST_CALL_TRANSACTION + 8;

        static final int TRANSACTION_getForbiddenHandler = IBinder.FIRST_CALL_TRANSACTION + 9;

        static final int TRANSACTION_getRetryDelayResolver = IBinder.FIRST_CALL_TRANSACTION + 10;

        static final int TRANSACTION_getDiskSpaceHandler = IBinder.FIRST_CALL_TRANSACTION + 11;

        static final int TRANSACTION_getProcessor = IBinder.FIRST_CALL_TRANSACTION + 12;

        static final int TRANSACTION_getFileUriProvider = IBinder.FIRST_CALL_TRANSACTION + 13;

        static final int TRANSACTION_getChunkListenerCount = IBinder.FIRST_CALL_TRANSACTION + 14;

        /**
         * This is the highest code, FIRST_CALL_TRANSACTION + 15. onTransact passes any other code,
         * except INTERFACE_TRANSACTION, to Binder's default handling.
         */
        static final int TRANSACTION_getChunkListener = IBinder.FIRST_CALL_TRANSACTION + 15;

        /**
         * Registers this object under DESCRIPTOR. queryLocalInterface in the same process then
         * returns it, which lets asInterface skip the Proxy and avoid marshalling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose stub lives in this process gives that stub, so
         * calls run directly. Any other binder gets a Proxy that marshals each call.
         */
        public static DownloadAidlTask asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check stops a different local interface registered under the same
            // descriptor from being returned as this type.
            if (localInterface != null && localInterface instanceof DownloadAidlTask) {
                return (DownloadAidlTask) localInterface;
            }
            // A new Proxy is created on every call, and nothing is cached.
            return new DownloadAidlTask.Stub.Proxy(iBinder);
        }

        /**
         * Proxy methods fall back to this object only when transact returns false. It is static,
         * so one value serves every proxy.
         */
        public static DownloadAidlTask getDefaultImpl() {
            return DownloadAidlTask.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // A stub is its own binder, and that binder is what travels when the stub is passed to
            // another process.
            return DownloadAidlTask.Stub.this;
        }

        /**
         * Dispatches an incoming call by code. Each case checks the token, reads any int arguments
         * in the order the proxy wrote them, calls the implementation, then writes a no-exception
         * header and the result. An exception from the implementation escapes before
         * writeNoException, so no result is written for it.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            DownloadInfo downloadInfo;
            IInterface result;
            switch (code) {
                case TRANSACTION_getDownloadInfo:
                    // enforceInterface throws SecurityException when the caller's token is not
                    // DESCRIPTOR, so a mismatched client never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    downloadInfo = getDownloadInfo();
                    // The header must come before the result, because every proxy calls
                    // readException before it reads anything else.
                    reply.writeNoException();
                    // A presence flag comes before the object: 1 followed by the parcelled
                    // DownloadInfo, or 0 alone for null. The proxy reads the flag to decide
                    // whether to unparcel.
                    if (downloadInfo != null) {
                        reply.writeInt(1);
                        // The flag 1 equals Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which tells
                        // writeToParcel that it is writing a return value.
                        downloadInfo.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getChunkStrategy:
                    data.enforceInterface(DESCRIPTOR);
                    result = getChunkStrategy();
                    reply.writeNoException();
                    // Callbacks travel as binders. A null result is written as a null binder, so
                    // no separate presence flag is needed, and the proxy's readStrongBinder yields
                    // null.
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getListenerCount:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the one int argument and sends the count back as a plain int after the
                    // header.
                    int listenerCount = getListenerCount(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(listenerCount);
                    return true;
                case TRANSACTION_getTaskListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The two ints are read in argument order (listenerType, then index); swapping
                    // the proxy's write order would silently swap them.
                    result = getTaskListener(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getListenerByType:
                    data.enforceInterface(DESCRIPTOR);
                    result = getListenerByType(data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getNotificationEventListener:
                    data.enforceInterface(DESCRIPTOR);
                    result = getNotificationEventListener();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getNotificationClickHandler:
                    data.enforceInterface(DESCRIPTOR);
                    result = getNotificationClickHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getMonitor:
                    data.enforceInterface(DESCRIPTOR);
                    result = getMonitor();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getErrorListener:
                    data.enforceInterface(DESCRIPTOR);
                    result = getErrorListener();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getForbiddenHandler:
                    data.enforceInterface(DESCRIPTOR);
                    result = getForbiddenHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getRetryDelayResolver:
                    data.enforceInterface(DESCRIPTOR);
                    result = getRetryDelayResolver();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getDiskSpaceHandler:
                    data.enforceInterface(DESCRIPTOR);
                    result = getDiskSpaceHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getProcessor:
                    data.enforceInterface(DESCRIPTOR);
                    result = getProcessor();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getFileUriProvider:
                    data.enforceInterface(DESCRIPTOR);
                    result = getFileUriProvider();
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case TRANSACTION_getChunkListenerCount:
                    data.enforceInterface(DESCRIPTOR);
                    // Takes no argument, unlike getListenerCount, so nothing is read from data
                    // after the token.
                    int chunkListenerCount = getChunkListenerCount();
                    reply.writeNoException();
                    reply.writeInt(chunkListenerCount);
                    return true;
                case TRANSACTION_getChunkListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The only int in the request is the index the proxy wrote after the token.
                    result = getChunkListener(data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                // Answers a descriptor query without calling enforceInterface, because this
                // request carries no token. The caller is asking which interface this binder
                // implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder's own handling covers its built-in codes and returns false for
                    // anything it does not know. The proxy then sees transact return false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side marshaller around a remote binder. Every method follows one pattern. It
         * obtains two pooled parcels, writes the token and arguments, and calls transact
         * synchronously with flags 0. It then reads the exception header and result, and recycles
         * both parcels in finally.
         */
        private static class Proxy implements DownloadAidlTask {

            /**
             * Public and static, so one fallback serves every proxy. It is consulted only when
             * transact returns false.
             */
            public static DownloadAidlTask sDefaultImpl;

            /**
             * The binder of the serving process, which every call in this class goes through.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this proxy onward sends the
                // server's binder and not a second wrapper.
                return remote;
            }

            @Override
            public DownloadInfo getDownloadInfo() throws RemoteException {
                // Both parcels come from a shared pool and go back in finally on every path,
                // including a thrown RemoteException and the fallback return.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The reply is read as a normal answer when transact returns true, or when it
                    // returns false and no fallback is set. Only a false return with sDefaultImpl
                    // set delegates.
                    if (remote.transact(Stub.TRANSACTION_getDownloadInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows an exception that the server recorded in the reply header,
                        // before any result is read.
                        reply.readException();
                        if (reply.readInt() != 0) {
                            // Builds a new DownloadInfo from the reply, so the caller holds its
                            // own copy and not the server's object.
                            return DownloadInfo.CREATOR.createFromParcel(reply);
                        } else {
                            return null;
                        }
                    }
                    // The fallback call uses no parcels, but finally still recycles the two unused
                    // ones.
                    return Stub.getDefaultImpl().getDownloadInfo();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ChunkCntAidlCalculator getChunkStrategy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getChunkStrategy, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The returned binder is converted by the callback type's own asInterface,
                        // not this interface's. Each getter must name the type that matches what
                        // the server wrote.
                        return ChunkCntAidlCalculator.ChunkCntAidlCalculatorStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getChunkStrategy();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getListenerCount(int listenerType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int follows the token, matching the single readInt in the server's case.
                    data.writeInt(listenerType);
                    if (remote.transact(Stub.TRANSACTION_getListenerCount, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    // The argument is passed unchanged to the fallback.
                    return Stub.getDefaultImpl().getListenerCount(listenerType);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlSegment getTaskListener(int listenerType, int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(listenerType);
                    data.writeInt(index);
                    if (remote.transact(Stub.TRANSACTION_getTaskListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlSegment.DownloadAidlSegmentStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getTaskListener(listenerType, index);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlSegment getListenerByType(int listenerType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(listenerType);
                    // Uses code +4, which onTransact routes to getListenerByType; this must stay in
                    // step with the server-side case.
                    if (remote.transact(TRANSACTION_getListenerByType, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // This getter returns the same callback type as getTaskListener, so both
                        // wrap the binder with DownloadAidlSegment's converter.
                        return DownloadAidlSegment.DownloadAidlSegmentStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getListenerByType(listenerType);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IDownloadNotificationEventAidlListener getNotificationEventListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments, so the request holds only the interface token.
                    if (remote.transact(Stub.TRANSACTION_getNotificationEventListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getNotificationEventListener();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlNotificationListener getNotificationClickHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getNotificationClickHandler, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlNotificationListener.DownloadAidlNotificationListenerStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getNotificationClickHandler();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlInterceptor getMonitor() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getMonitor, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlInterceptor.DownloadAidlInterceptorStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getMonitor();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlDepend getErrorListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getErrorListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlDepend.DownloadAidlDependStub.asInterface(reply.readStrongBinder());
                    }
                    // Delegation skips readException entirely, so no exception recorded by the
                    // server can surface on this path.
                    return Stub.getDefaultImpl().getErrorListener();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IDownloadForbiddenAidlHandler getForbiddenHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getForbiddenHandler, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return IDownloadForbiddenAidlHandler.IDownloadForbiddenAidlHandlerStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getForbiddenHandler();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlRequestInterceptor getRetryDelayResolver() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getRetryDelayResolver, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlRequestInterceptor.DownloadAidlRequestInterceptorStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getRetryDelayResolver();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IDownloadDiskSpaceAidlHandler getDiskSpaceHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getDiskSpaceHandler, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return IDownloadDiskSpaceAidlHandler.IDownloadDiskSpaceAidlHandlerStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getDiskSpaceHandler();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlNetworkHandler getProcessor() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Called synchronously with flags 0, so the thread blocks until the server's
                    // onTransact returns or the call fails.
                    if (remote.transact(Stub.TRANSACTION_getProcessor, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlNetworkHandler.DownloadAidlNetworkHandlerStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getProcessor();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadAidlFileProvider getFileUriProvider() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (remote.transact(Stub.TRANSACTION_getFileUriProvider, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return DownloadAidlFileProvider.DownloadAidlFileProviderStub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getFileUriProvider();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getChunkListenerCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Unlike getListenerCount, this call sends no argument, so the request is only
                    // the token.
                    if (remote.transact(Stub.TRANSACTION_getChunkListenerCount, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The count is a raw int with no presence flag; a remote exception is
                        // rethrown before it is read.
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getChunkListenerCount();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IDownloadCompleteAidlHandler getChunkListener(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // index is the only argument and is written after the token, where onTransact
                    // reads it.
                    data.writeInt(index);
                    if (remote.transact(Stub.TRANSACTION_getChunkListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return IDownloadCompleteAidlHandler.IDownloadCompleteAidlHandlerStub.asInterface(reply.readStrongBinder());
                    }
                    // The fallback receives the same index that would have been sent to the
                    // server.
                    return Stub.getDefaultImpl().getChunkListener(index);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
