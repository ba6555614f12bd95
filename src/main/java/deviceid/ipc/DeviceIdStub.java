package deviceid.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.tongdun.android.shell.oo00ox0o00x00xo0ox0xx.oxo00ooxo;

public abstract class DeviceIdStub extends Binder implements DeviceIdService {
    static {
        oxo00ooxo.oo00ox0o00x00xo0ox0xx("", "", "");
    }

    public static DeviceIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(oxo00ooxo.oo00ox0o00x00xo0ox0xx("", "", ""));
        return (localInterface == null || !(localInterface instanceof DeviceIdService)) ? new DeviceIdProxy(binder) : (DeviceIdService) localInterface;
    }

    public static DeviceIdService getDefaultImpl() {
        return DeviceIdProxy.sDefaultImpl;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String descriptor = oxo00ooxo.oo00ox0o00x00xo0ox0xx("", "", "");
        if (code != 1) {
            String _result;
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        if (code != 5) {
                            if (code != INTERFACE_TRANSACTION) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString(descriptor);
                            return true;
                        }
                        data.enforceInterface(descriptor);
                        _result = getSecondaryId();
                    } else {
                        data.enforceInterface(descriptor);
                        _result = getTertiaryId();
                    }
                } else {
                    data.enforceInterface(descriptor);
                    _result = getQuaternaryId();
                }
            } else {
                data.enforceInterface(descriptor);
                _result = getPrimaryId();
            }
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        data.enforceInterface(descriptor);
        int supported = isIdSupported() ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(supported);
        return true;
    }
}
