/*
 * Forwards a download listener's lifecycle callbacks, and a request for its hash, across a binder.
 * A holder of an IBinder calls asInterface to get either the local stub or a proxy. Each proxy
 * method writes the interface token and a 1-or-0 presence flag before each DownloadInfo and
 * BaseException argument, then sends it under a code from 1 to 13. The stub's onTransact reads the
 * token, rebuilds each argument or null from its flag and calls the matching method. Only
 * getListenerHash returns a value; every other call waits for the no-exception header alone.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Binder form of a download listener (DownloadMonitor, with DownloadListener's status 11): the listener's
 * callbacks and its hash, which the receiving side keys it by.
 */
public interface DownloadAidlSegment extends IInterface {
    /**
     * Code 1, the only call with a result: an int the proxy reads after the exception header.
     */
    int getListenerHash() throws RemoteException;

    /**
     * Codes 2 to 9 each carry just a DownloadInfo, numbered in declaration order from onStart as 2
     * to onCanceled as 9.
     */
    void onStart(DownloadInfo info) throws RemoteException;

    void onFirstStart(DownloadInfo info) throws RemoteException;

    void onPrepare(DownloadInfo info) throws RemoteException;

    void onProgress(DownloadInfo info) throws RemoteException;

    void onPause(DownloadInfo info) throws RemoteException;

    void onSuccessed(DownloadInfo info) throws RemoteException;

    void onFirstSuccess(DownloadInfo info) throws RemoteException;

    void onCanceled(DownloadInfo info) throws RemoteException;

    /**
     * Codes 10 to 12 carry a DownloadInfo followed by a BaseException, and either may be null.
     */
    void onFailed(DownloadInfo info, BaseException e) throws RemoteException;

    void onRetry(DownloadInfo info, BaseException e) throws RemoteException;

    void onRetryDelay(DownloadInfo info, BaseException e) throws RemoteException;

    /**
     * Code 13, carrying a DownloadInfo only.
     */
    void onIntercept(DownloadInfo info) throws RemoteException;

    abstract class DownloadAidlSegmentStub extends Binder implements DownloadAidlSegment {
        /**
         * Interface token shared by proxy and stub. A mismatch makes enforceInterface reject the
         * call.
         */
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.depend.IDownloadAidlSegment";

        public DownloadAidlSegmentStub() {
            // Registers this stub with the descriptor, so a same-process asInterface call returns
            // it without a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, this process's own stub when it is local, and otherwise a
         * proxy that sends each call through the binder.
         */
        public static DownloadAidlSegment asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // With no local object of this type the binder belongs to another process, so every
            // call is marshalled by a proxy.
            if (localInterface == null || !(localInterface instanceof DownloadAidlSegment)) {
                return new DownloadAidlSegmentStub.DownloadAidlSegmentProxy(iBinder);
            }
            return (DownloadAidlSegment) localInterface;
        }

        public static DownloadAidlSegment getDefaultImpl() {
            // Returns the proxies' static fallback, which is null until something assigns it.
            return DownloadAidlSegmentStub.DownloadAidlSegmentProxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            // The stub is itself the binder that is handed to other processes.
            return this;
        }

        /**
         * Reads the arguments in the order the proxy writes them, then writes the no-exception
         * header and the result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read exactly what the proxy method with the same code writes. Codes 1
            // to 13 follow the interface's declaration order, and adding a method means adding a
            // case here and a proxy method with the next free code.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Takes no arguments, so only the token is checked before getListenerHash is
                    // called.
                    int result = getListenerHash();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 stands for a null info, and no DownloadInfo bytes follow it. A
                    // nonzero flag means DownloadInfo.CREATOR must consume exactly what
                    // writeToParcel wrote, or every later read in this parcel is misaligned.
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    onStart(info);
                    // With no result to write, the header alone tells the proxy the call finished
                    // without an exception.
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    onFirstStart(info);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same flag-then-object layout as code 2; only the called method differs.
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    onPrepare(info);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    onProgress(info);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    onPause(info);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    onSuccessed(info);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    onFirstSuccess(info);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    onCanceled(info);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    // The exception's flag is read only after the whole DownloadInfo, matching the
                    // proxy's write order. For example, onFailed(info, null) arrives as flag 1,
                    // the info's fields, then flag 0, giving e as null.
                    BaseException e = data.readInt() != 0 ? BaseException.CREATOR.createFromParcel(data) : null;
                    onFailed(info, e);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    // Same two-argument layout as code 10, dispatched to onRetry.
                    BaseException e = data.readInt() != 0 ? BaseException.CREATOR.createFromParcel(data) : null;
                    onRetry(info, e);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    // Same two-argument layout again, dispatched to onRetryDelay.
                    BaseException e = data.readInt() != 0 ? BaseException.CREATOR.createFromParcel(data) : null;
                    onRetryDelay(info, e);
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    // The last defined code. Anything above 13 falls through to the default
                    // branch.
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    onIntercept(info);
                    reply.writeNoException();
                    return true;
                }
                // Replies with the descriptor when the framework asks which interface this binder
                // serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Unhandled codes go to Binder's own onTransact.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class DownloadAidlSegmentProxy implements DownloadAidlSegment {
            /**
             * Static and shared by every proxy of this interface. The proxy methods call it only
             * when transact returns false.
             */
            public static DownloadAidlSegment sDefaultImpl;
            /**
             * The binder of the remote stub. Every proxy call is sent through it.
             */
            private IBinder mRemote;

            DownloadAidlSegmentProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int getListenerHash() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A rejected transaction with a fallback set returns the fallback's hash
                    // instead of reading the reply.
                    if (!this.mRemote.transact(1, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        return DownloadAidlSegmentStub.getDefaultImpl().getListenerHash();
                    }
                    // Rethrows an exception raised by the remote getListenerHash before the int is
                    // read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onStart(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag comes before the info so the stub can tell a null argument
                    // from a parcelled one.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 2 matches case 2, onStart, in onTransact. Flag 0 makes the call wait
                    // until the other side has run the callback.
                    if (!this.mRemote.transact(2, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onStart(info);
                        return;
                    }
                    reply.readException();
                } finally {
                    // Recycling on every path returns both pooled parcels, even when readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onFirstStart(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 3 is onFirstStart on the stub side.
                    if (!this.mRemote.transact(3, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onFirstStart(info);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onPrepare(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 4 is onPrepare on the stub side.
                    if (!this.mRemote.transact(4, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onPrepare(info);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onProgress(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 5 is onProgress. Because the call waits for the reply, each progress
                    // report blocks the caller until the remote callback returns.
                    if (!this.mRemote.transact(5, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onProgress(info);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onPause(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 6 is onPause on the stub side.
                    if (!this.mRemote.transact(6, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onPause(info);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onSuccessed(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 7 is onSuccessed on the stub side.
                    if (!this.mRemote.transact(7, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onSuccessed(info);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onFirstSuccess(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 8 is onFirstSuccess on the stub side.
                    if (!this.mRemote.transact(8, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onFirstSuccess(info);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onCanceled(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 9 is onCanceled on the stub side.
                    if (!this.mRemote.transact(9, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onCanceled(info);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onFailed(DownloadInfo info, BaseException e) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The exception is written after the info, which is the order the stub reads
                    // them in. A null exception is sent as flag 0 alone.
                    if (e != null) {
                        data.writeInt(1);
                        e.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 10 is onFailed. The fallback, when used, receives the original info and
                    // exception objects rather than parcelled copies.
                    if (!this.mRemote.transact(10, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onFailed(info, e);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onRetry(DownloadInfo info, BaseException e) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (e != null) {
                        data.writeInt(1);
                        e.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 11 is onRetry. The flag layout is identical to onFailed.
                    if (!this.mRemote.transact(11, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onRetry(info, e);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onRetryDelay(DownloadInfo info, BaseException e) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (e != null) {
                        data.writeInt(1);
                        e.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 12 is onRetryDelay, with the same two flagged arguments.
                    if (!this.mRemote.transact(12, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onRetryDelay(info, e);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onIntercept(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 13 is onIntercept, the last code the stub handles.
                    if (!this.mRemote.transact(13, data, reply, 0) && DownloadAidlSegmentStub.getDefaultImpl() != null) {
                        DownloadAidlSegmentStub.getDefaultImpl().onIntercept(info);
                        return;
                    }
                    // Rethrows any exception the remote onIntercept reported.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
