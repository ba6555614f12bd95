/*
 * Asks across a Binder whether there is room for a task's expected file length, and passes along a
 * callback that the other side can invoke later. The proxy writes the token, two longs and the
 * callback's binder (or null), then sends code 1. The stub reads those fields back in the same
 * order and rebuilds the callback through IDownloadDiskSpaceAidlCallback's asInterface. It then
 * writes the boolean result as 1 or 0. Because the callback travels as a binder, the receiving
 * side can call onDiskSpaceCallback back into the caller's process.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadDiskSpaceAidlHandler
  extends IInterface
{
  public abstract boolean hasEnoughSpace(long taskId, long expectedFileLength, IDownloadDiskSpaceAidlCallback callback)
    throws RemoteException;
  
  public static abstract class IDownloadDiskSpaceAidlHandlerStub
    extends Binder
    implements IDownloadDiskSpaceAidlHandler
  {
    public IDownloadDiskSpaceAidlHandlerStub()
    {
      attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlHandler");
    }
    
    /**
     * Returns null for a null binder, the stub itself when the binder is local, and otherwise a
     * proxy wrapping it.
     */
    public static IDownloadDiskSpaceAidlHandler asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlHandler");
      if ((localInterface != null) && ((localInterface instanceof IDownloadDiskSpaceAidlHandler))) {
        return (IDownloadDiskSpaceAidlHandler)localInterface;
      }
      return new IDownloadDiskSpaceAidlHandlerProxy(binder);
    }
    
    public static IDownloadDiskSpaceAidlHandler getDefaultImpl()
    {
      return IDownloadDiskSpaceAidlHandlerProxy.defaultImpl;
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Code 1 is the only call code; any other code besides the descriptor query goes to
      // Binder.onTransact.
      if (code != 1)
      {
        // INTERFACE_TRANSACTION is answered with the descriptor
        if (code != INTERFACE_TRANSACTION) {
          return super.onTransact(code, data, reply, flags);
        }
        reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlHandler");
        return true;
      }
      data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlHandler");
      // Arguments are read in the order the proxy writes them: taskId, expectedFileLength, then the
      // callback binder, which may be null.
      boolean result = hasEnoughSpace(data.readLong(), data.readLong(), IDownloadDiskSpaceAidlCallback.IDownloadDiskSpaceAidlCallbackStub.asInterface(data.readStrongBinder()));
      // The exception header comes before the result int, in the order the proxy reads them.
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    
    private static class IDownloadDiskSpaceAidlHandlerProxy
      implements IDownloadDiskSpaceAidlHandler
    {
      /**
       * Fallback shared by all proxies of this interface, returned by getDefaultImpl and consulted
       * only when transact returns false.
       */
      public static IDownloadDiskSpaceAidlHandler defaultImpl;
      private IBinder mRemote;
      
      IDownloadDiskSpaceAidlHandlerProxy(IBinder binder)
      {
        this.mRemote = binder;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      @Override
      public boolean hasEnoughSpace(long taskId, long expectedFileLength, IDownloadDiskSpaceAidlCallback callback)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlHandler");
          data.writeLong(taskId);
          data.writeLong(expectedFileLength);
          // Only the callback's binder crosses the boundary. A null callback is sent as a null
          // binder, which the stub's asInterface turns back into null.
          IBinder callbackBinder;
          if (callback != null) {
            callbackBinder = callback.asBinder();
          } else {
            callbackBinder = null;
          }
          data.writeStrongBinder(callbackBinder);
          // When falling back, the fallback receives the original callback object, not a binder
          // round trip.
          if ((!this.mRemote.transact(1, data, reply, 0)) && (IDownloadDiskSpaceAidlHandler.IDownloadDiskSpaceAidlHandlerStub.getDefaultImpl() != null))
          {
            return IDownloadDiskSpaceAidlHandler.IDownloadDiskSpaceAidlHandlerStub.getDefaultImpl().hasEnoughSpace(taskId, expectedFileLength, callback);
          }
          reply.readException();
          // A reply of 0 gives false and any other value gives true.
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          // Parcels are recycled in finally on every path, including the fallback return.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
