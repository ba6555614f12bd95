/*
 * Lets one process ask another for a chunk count for a given long length over Binder. asInterface
 * gives a caller either the stub itself, when the binder lives in this process, or a proxy that
 * marshals the call. The proxy writes the interface token and the length, sends transaction code
 * 1, then reads back an exception header and an int. The stub's onTransact reads and writes the
 * same fields in the same order, so any change to one side must be made to both.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ChunkCntAidlCalculator extends IInterface {
    int calculateChunkCount(long length) throws RemoteException;

    abstract class ChunkCntAidlCalculatorStub extends Binder implements ChunkCntAidlCalculator {
        public ChunkCntAidlCalculatorStub() {
            // Registering the descriptor is what lets queryLocalInterface on this binder return
            // this object, so callers in the same process skip Parcel marshalling.
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.IChunkCntAidlCalculator");
        }

        public static ChunkCntAidlCalculator getDefaultImpl() {
            return ChunkCntAidlCalculatorStub.ChunkCntAidlCalculatorProxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is the only method; the Binder INTERFACE_TRANSACTION code is
            // answered with the descriptor so callers can check what this binder implements.
            if (code != 1) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString("com.ss.android.socialbase.downloader.depend.IChunkCntAidlCalculator");
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            // This throws SecurityException if the caller's token differs from the descriptor,
            // before the long argument is read.
            data.enforceInterface("com.ss.android.socialbase.downloader.depend.IChunkCntAidlCalculator");
            int chunkCount = calculateChunkCount(data.readLong());
            // The no-exception header must come before the int, because the proxy calls
            // readException before readInt.
            reply.writeNoException();
            reply.writeInt(chunkCount);
            return true;
        }

        public static ChunkCntAidlCalculator asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IChunkCntAidlCalculator");
            // A non-null match means a direct in-process call. A null result, or an object of
            // another type, is wrapped in a proxy.
            if (localInterface == null || !(localInterface instanceof ChunkCntAidlCalculator)) {
                return new ChunkCntAidlCalculatorStub.ChunkCntAidlCalculatorProxy(iBinder);
            }
            return (ChunkCntAidlCalculator) localInterface;
        }

        private static class ChunkCntAidlCalculatorProxy implements ChunkCntAidlCalculator {
            public static ChunkCntAidlCalculator sDefaultImpl;
            private IBinder mRemote;

            ChunkCntAidlCalculatorProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int calculateChunkCount(long length) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IChunkCntAidlCalculator");
                    data.writeLong(length);
                    // transact returns false when the remote side did not handle code 1. Only in
                    // that case, and only if a default implementation was set, is the call
                    // replayed locally.
                    if (!this.mRemote.transact(1, data, reply, 0) && ChunkCntAidlCalculatorStub.getDefaultImpl() != null) {
                        return ChunkCntAidlCalculatorStub.getDefaultImpl().calculateChunkCount(length);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both Parcels come from a pool and are returned on every exit path, including
                    // the early fallback return and any thrown exception.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
