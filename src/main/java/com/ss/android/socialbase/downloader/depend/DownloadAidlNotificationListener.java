/*
 * Sends three boolean-returning calls about a DownloadInfo across a binder. asInterface returns
 * the stub itself when the binder is local and a proxy otherwise. The proxy writes the interface
 * token and a presence flag, then the parcelled DownloadInfo when it is non-null. It sends this
 * under code 1, 2 or 3 and reads back an int that stands for the boolean. onTransact mirrors this:
 * it checks the token, rebuilds the info or null from the flag, calls the implementation and
 * writes 1 or 0.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Binder form of DownloadTaskListener: a task notification's click, delete and action (click while
 * paused).
 */
public interface DownloadAidlNotificationListener extends IInterface {
    boolean onNotificationClick(DownloadInfo info) throws RemoteException;

    boolean onNotificationDelete(DownloadInfo info) throws RemoteException;

    boolean onNotificationAction(DownloadInfo info) throws RemoteException;

    abstract class DownloadAidlNotificationListenerStub extends Binder implements DownloadAidlNotificationListener {
        /**
         * Written first by every proxy call and checked by enforceInterface in onTransact, so both
         * sides must share this exact string.
         */
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.depend.IDownloadAidlNotificationListener";

        public DownloadAidlNotificationListenerStub() {
            // Lets queryLocalInterface find this stub, so a caller in the same process gets the
            // object itself rather than a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, this process's own stub when it is local, and otherwise a
         * proxy that sends each call through the binder.
         */
        public static DownloadAidlNotificationListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // No local object means the binder lives in another process, so each call must go
            // through a proxy.
            if (localInterface == null || !(localInterface instanceof DownloadAidlNotificationListener)) {
                return new DownloadAidlNotificationListenerStub.DownloadAidlNotificationListenerProxy(iBinder);
            }
            return (DownloadAidlNotificationListener) localInterface;
        }

        public static DownloadAidlNotificationListener getDefaultImpl() {
            return DownloadAidlNotificationListenerStub.DownloadAidlNotificationListenerProxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the arguments in the order the proxy writes them, then writes the no-exception
         * header and the result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is click, 2 is delete and 3 is action. These numbers must match the ones the
            // proxy passes to transact.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 means the caller passed null and no DownloadInfo follows.
                    // Otherwise CREATOR reads back the fields writeToParcel wrote. For example, a
                    // null info is sent as the single int 0 and arrives as null.
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = onNotificationClick(info);
                    reply.writeNoException();
                    // Booleans travel as ints: true is written as 1 and false as 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = onNotificationDelete(info);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = onNotificationAction(info);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Answers the framework's request for this binder's interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class DownloadAidlNotificationListenerProxy implements DownloadAidlNotificationListener {
            /**
             * A static fallback shared by all proxies of this interface. It is used only when
             * transact returns false and the field is non-null.
             */
            public static DownloadAidlNotificationListener sDefaultImpl;
            private IBinder mRemote;

            DownloadAidlNotificationListenerProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean onNotificationClick(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 and then the info, or flag 0 alone for null. The stub reads
                    // the flag first to know which case it is.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // If the binder rejects the code and a fallback is set, the call runs locally
                    // with the original info and that result is returned.
                    if (!this.mRemote.transact(1, data, reply, 0) && DownloadAidlNotificationListenerStub.getDefaultImpl() != null) {
                        return DownloadAidlNotificationListenerStub.getDefaultImpl().onNotificationClick(info);
                    }
                    reply.readException();
                    // Any nonzero int reads as true, matching the 1 the stub writes for true.
                    return reply.readInt() != 0;
                } finally {
                    // The parcels are returned to the pool whether the call succeeds, uses the
                    // fallback or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean onNotificationDelete(DownloadInfo info) throws RemoteException {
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
                    if (!this.mRemote.transact(2, data, reply, 0) && DownloadAidlNotificationListenerStub.getDefaultImpl() != null) {
                        return DownloadAidlNotificationListenerStub.getDefaultImpl().onNotificationDelete(info);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean onNotificationAction(DownloadInfo info) throws RemoteException {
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
                    // Code 3 corresponds to case 3, onNotificationAction, in the stub's switch.
                    if (!this.mRemote.transact(3, data, reply, 0) && DownloadAidlNotificationListenerStub.getDefaultImpl() != null) {
                        return DownloadAidlNotificationListenerStub.getDefaultImpl().onNotificationAction(info);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
