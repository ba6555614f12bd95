/*
 * Asks another process to turn an authority and a file path into a Uri, which may be null. The
 * proxy writes the interface token and both strings in order, then transacts code 1. It reads back
 * an exception header, then an int flag that says whether Uri data follows. The stub decodes the
 * two strings in the same order and encodes its nullable result with the same flag scheme.
 * asInterface hands callers the local stub or a wrapping proxy.
 */
package com.ss.android.socialbase.downloader.depend;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadAidlFileProvider extends IInterface {
    Uri getFileUri(String authority, String filePath) throws RemoteException;

    abstract class DownloadAidlFileProviderStub extends Binder implements DownloadAidlFileProvider {
        public DownloadAidlFileProviderStub() {
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadAidlFileProvider");
        }

        public static DownloadAidlFileProvider getDefaultImpl() {
            return DownloadAidlFileProviderStub.DownloadAidlFileProviderProxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadAidlFileProvider");
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadAidlFileProvider");
            // Both readString calls run left to right, so the first string becomes the authority
            // and the second the file path, matching the proxy's write order.
            Uri fileUri = getFileUri(data.readString(), data.readString());
            reply.writeNoException();
            if (fileUri != null) {
                reply.writeInt(1);
                // The flag 1 passed to writeToParcel is PARCELABLE_WRITE_RETURN_VALUE, marking the
                // Uri as a return value. The leading int 1 tells the proxy to expect Uri data.
                fileUri.writeToParcel(reply, 1);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        public static DownloadAidlFileProvider asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadAidlFileProvider");
            // Any binder whose local interface is absent or of another type is treated as remote
            // and wrapped.
            if (localInterface == null || !(localInterface instanceof DownloadAidlFileProvider)) {
                return new DownloadAidlFileProviderStub.DownloadAidlFileProviderProxy(iBinder);
            }
            return (DownloadAidlFileProvider) localInterface;
        }

        private static class DownloadAidlFileProviderProxy implements DownloadAidlFileProvider {
            public static DownloadAidlFileProvider sDefaultImpl;
            private IBinder mRemote;

            DownloadAidlFileProviderProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public Uri getFileUri(String authority, String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadAidlFileProvider");
                    data.writeString(authority);
                    data.writeString(filePath);
                    // If transact returns false and a default implementation is set, the same
                    // arguments are passed to it and its Uri is returned unchanged.
                    if (!this.mRemote.transact(1, data, reply, 0) && DownloadAidlFileProviderStub.getDefaultImpl() != null) {
                        return DownloadAidlFileProviderStub.getDefaultImpl().getFileUri(authority, filePath);
                    }
                    reply.readException();
                    // A flag of 0 maps back to a null Uri. Any non-zero flag means Uri data
                    // follows and is read with Uri.CREATOR.
                    if (reply.readInt() != 0) {
                        return Uri.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
