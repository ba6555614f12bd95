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
                String _result = DeviceIdStub.getDefaultImpl().getSecondaryId();
                return _result;
            }
            _reply.readException();
            String _result2 = _reply.readString();
            return _result2;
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
                String _result = DeviceIdStub.getDefaultImpl().getTertiaryId();
                return _result;
            }
            _reply.readException();
            String _result2 = _reply.readString();
            return _result2;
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
                String _result = DeviceIdStub.getDefaultImpl().getQuaternaryId();
                return _result;
            }
            _reply.readException();
            String _result2 = _reply.readString();
            return _result2;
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
                String _result = DeviceIdStub.getDefaultImpl().getPrimaryId();
                return _result;
            }
            _reply.readException();
            String _result2 = _reply.readString();
            return _result2;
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
                boolean _result = DeviceIdStub.getDefaultImpl().isIdSupported();
                return _result;
            }
            _reply.readException();
            boolean _result2 = _reply.readInt() != 0;
            return _result2;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
