package deviceid.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface DeviceIdService extends IInterface {
    String getPrimaryId() throws RemoteException;

    String getSecondaryId() throws RemoteException;

    String getTertiaryId() throws RemoteException;

    boolean isIdSupported() throws RemoteException;

    String getQuaternaryId() throws RemoteException;
}
