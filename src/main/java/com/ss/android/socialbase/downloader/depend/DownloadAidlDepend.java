/*
 * Sends a download result across processes: an optional DownloadInfo, an optional BaseException
 * and an int code, with no return value. The proxy encodes each nullable object as an int flag
 * followed by the object's own parcel data. It then transacts code 1 and only checks the reply for
 * a remote exception. The stub's onTransact decodes the same sequence and calls onDownloadResult
 * on the implementing object. A caller gets one or the other through asInterface, depending on
 * whether the binder is local.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadAidlDepend extends IInterface {
    void onDownloadResult(DownloadInfo downloadInfo, BaseException baseException, int code) throws RemoteException;

    
    abstract class DownloadAidlDependStub extends Binder implements DownloadAidlDepend {
        public DownloadAidlDependStub() {
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadAidlDepend");
        }

        public static DownloadAidlDepend getDefaultImpl() {
            return DownloadAidlDependStub.DownloadAidlDependProxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadAidlDepend");
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadAidlDepend");
            // Java evaluates arguments left to right, so the reads match the write order. For
            // example, a null info, a present exception and code 5 arrive as 0, 1, the exception's
            // fields, then 5.
            onDownloadResult(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? BaseException.CREATOR.createFromParcel(data) : null, data.readInt());
            // Nothing is written after the header, because the method returns void. The proxy
            // still reads this header to surface a remote exception.
            reply.writeNoException();
            return true;
        }

        public static DownloadAidlDepend asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadAidlDepend");
            // When the binder is in this process, the cast object is returned, so calls go
            // straight to the implementation without Parcels.
            if (localInterface == null || !(localInterface instanceof DownloadAidlDepend)) {
                return new DownloadAidlDependStub.DownloadAidlDependProxy(iBinder);
            }
            return (DownloadAidlDepend) localInterface;
        }

        private static class DownloadAidlDependProxy implements DownloadAidlDepend {
            /**
             * This fallback is consulted only when transact reports the code was not handled. It
             * is null unless assigned from outside, and then the reply header is read instead.
             */
            public static DownloadAidlDepend sDefaultImpl;
            private IBinder mRemote;

            DownloadAidlDependProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onDownloadResult(DownloadInfo downloadInfo, BaseException baseException, int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadAidlDepend");
                    // The flag 1 or 0 tells the receiver whether object data follows. Without it,
                    // a null could not be told apart from the start of the next field.
                    if (downloadInfo != null) {
                        data.writeInt(1);
                        downloadInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (baseException != null) {
                        data.writeInt(1);
                        baseException.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(code);
                    if (!this.mRemote.transact(1, data, reply, 0) && DownloadAidlDependStub.getDefaultImpl() != null) {
                        DownloadAidlDependStub.getDefaultImpl().onDownloadResult(downloadInfo, baseException, code);
                    } else {
                        // This rethrows on the caller's side any exception the remote side
                        // recorded in its reply header.
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
