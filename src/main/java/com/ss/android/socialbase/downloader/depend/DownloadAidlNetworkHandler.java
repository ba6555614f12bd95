/*
 * Carries three calls across a binder: an event string sent to the handler, and two queries that
 * return a tag string and an int array. asInterface turns an IBinder into this interface. A proxy
 * writes the interface token and arguments into a Parcel and sends them under a transaction code.
 * The stub's onTransact checks the token, reads the arguments in the same order, calls the real
 * method and writes the result back.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder form of a task's Processor: the monitor event travels as JSON text.
 */
public interface DownloadAidlNetworkHandler extends IInterface {
    void onEvent(String event) throws RemoteException;

    String getEventTag() throws RemoteException;

    int[] getStatusCodes() throws RemoteException;

    abstract class DownloadAidlNetworkHandlerStub extends Binder implements DownloadAidlNetworkHandler {
        /**
         * The interface token. The proxy writes it first in every request and the stub checks it,
         * so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.depend.IDownloadAidlNetworkHandler";

        public DownloadAidlNetworkHandlerStub() {
            // Registers this object under the descriptor, so queryLocalInterface returns it and
            // same-process callers skip the Parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, this process's own stub when it is local, and otherwise a
         * proxy that sends each call through the binder.
         */
        public static DownloadAidlNetworkHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so it is wrapped in a proxy.
            if (localInterface == null || !(localInterface instanceof DownloadAidlNetworkHandler)) {
                return new DownloadAidlNetworkHandlerStub.DownloadAidlNetworkHandlerProxy(iBinder);
            }
            return (DownloadAidlNetworkHandler) localInterface;
        }

        public static DownloadAidlNetworkHandler getDefaultImpl() {
            return DownloadAidlNetworkHandlerStub.DownloadAidlNetworkHandlerProxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the arguments in the order the proxy writes them, then writes the no-exception
         * header and the result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1, 2 and 3 are onEvent, getEventTag and getStatusCodes, and the proxy sends
            // the same numbers. Renumbering one side alone would route calls to the wrong method.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String event = data.readString();
                    onEvent(event);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getEventTag();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null array is allowed: writeIntArray writes a length of -1, and the
                    // proxy's createIntArray reads that back as null.
                    int[] result = getStatusCodes();
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                // Answers the framework's query for which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class DownloadAidlNetworkHandlerProxy implements DownloadAidlNetworkHandler {
            /**
             * A local fallback. When transact returns false and this is set, the proxy calls it
             * directly instead of reading a reply.
             */
            public static DownloadAidlNetworkHandler sDefaultImpl;
            private IBinder mRemote;

            DownloadAidlNetworkHandlerProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onEvent(String event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(event);
                    // Flag 0 makes the call wait for the reply, so readException can rethrow an
                    // exception raised on the far side.
                    if (!this.mRemote.transact(1, data, reply, 0) && DownloadAidlNetworkHandlerStub.getDefaultImpl() != null) {
                        DownloadAidlNetworkHandlerStub.getDefaultImpl().onEvent(event);
                        return;
                    }
                    reply.readException();
                } finally {
                    // Both parcels come from a shared pool via obtain. They are recycled on every
                    // path, including when readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getEventTag() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(2, data, reply, 0) && DownloadAidlNetworkHandlerStub.getDefaultImpl() != null) {
                        return DownloadAidlNetworkHandlerStub.getDefaultImpl().getEventTag();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int[] getStatusCodes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(3, data, reply, 0) && DownloadAidlNetworkHandlerStub.getDefaultImpl() != null) {
                        return DownloadAidlNetworkHandlerStub.getDefaultImpl().getStatusCodes();
                    }
                    reply.readException();
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
