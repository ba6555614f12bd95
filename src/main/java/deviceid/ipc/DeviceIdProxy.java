package deviceid.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.tongdun.android.shell.oo00ox0o00x00xo0ox0xx.oxo00ooxo;

class DeviceIdProxy implements DeviceIdService {
    public static DeviceIdService sDefaultImpl;
    private IBinder mRemote;

    DeviceIdProxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public String getSecondaryId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(oxo00ooxo.oo00ox0o00x00xo0ox0xx("", "", ""));
            if (!this.mRemote.transact(5, _data, _reply, 0) && DeviceIdStub.getDefaultImpl() != null) {
                return DeviceIdStub.getDefaultImpl().getSecondaryId();
            }
            _reply.readException();
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getTertiaryId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(oxo00ooxo.oo00ox0o00x00xo0ox0xx("", "", ""));
            if (!this.mRemote.transact(4, _data, _reply, 0) && DeviceIdStub.getDefaultImpl() != null) {
                return DeviceIdStub.getDefaultImpl().getTertiaryId();
            }
            _reply.readException();
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    @Override
    public String getQuaternaryId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(oxo00ooxo.oo00ox0o00x00xo0ox0xx("", "", ""));
            if (!this.mRemote.transact(3, _data, _reply, 0) && DeviceIdStub.getDefaultImpl() != null) {
                return DeviceIdStub.getDefaultImpl().getQuaternaryId();
            }
            _reply.readException();
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getPrimaryId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(oxo00ooxo.oo00ox0o00x00xo0ox0xx("", "", ""));
            if (!this.mRemote.transact(2, _data, _reply, 0) && DeviceIdStub.getDefaultImpl() != null) {
                return DeviceIdStub.getDefaultImpl().getPrimaryId();
            }
            _reply.readException();
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isIdSupported() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(oxo00ooxo.oo00ox0o00x00xo0ox0xx("", "", ""));
            if (!this.mRemote.transact(1, _data, _reply, 0) && DeviceIdStub.getDefaultImpl() != null) {
                return DeviceIdStub.getDefaultImpl().isIdSupported();
            }
            _reply.readException();
            return _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
