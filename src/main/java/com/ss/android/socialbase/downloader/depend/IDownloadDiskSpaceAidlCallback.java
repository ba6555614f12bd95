/*
 * Lets one process tell another through a Binder that a disk-space event happened, with no
 * arguments and no return value. asInterface picks the local stub or a proxy. The proxy sends code
 * 1 carrying only the interface token. The stub's onTransact verifies that token and calls
 * onDiskSpaceCallback, which a subclass supplies.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadDiskSpaceAidlCallback extends IInterface
{
  public abstract void onDiskSpaceCallback()
    throws RemoteException;
  
  public static abstract class IDownloadDiskSpaceAidlCallbackStub
    extends Binder
    implements IDownloadDiskSpaceAidlCallback
  {
    public IDownloadDiskSpaceAidlCallbackStub()
    {
      attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlCallback");
    }
    
    /**
     * A null binder yields null. A binder from this process returns the stub itself, so the call
     * runs directly without parceling.
     */
    public static IDownloadDiskSpaceAidlCallback asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlCallback");
      if ((localInterface != null) && ((localInterface instanceof IDownloadDiskSpaceAidlCallback))) {
        return (IDownloadDiskSpaceAidlCallback)localInterface;
      }
      return new IDownloadDiskSpaceAidlCallbackProxy(binder);
    }
    
    public static IDownloadDiskSpaceAidlCallback getDefaultImpl()
    {
      return IDownloadDiskSpaceAidlCallbackProxy.defaultImpl;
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
      // Only code 1 carries a call; every other code other than the descriptor query falls through
      // to Binder.onTransact.
      if (code != 1)
      {
        // INTERFACE_TRANSACTION is answered with the descriptor
        if (code != INTERFACE_TRANSACTION) {
          return super.onTransact(code, data, reply, flags);
        }
        reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlCallback");
        return true;
      }
      data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlCallback");
      onDiskSpaceCallback();
      reply.writeNoException();
      return true;
    }
    
    private static class IDownloadDiskSpaceAidlCallbackProxy
      implements IDownloadDiskSpaceAidlCallback
    {
      /**
       * Shared fallback read by getDefaultImpl; it is used only when transact returns false.
       */
      public static IDownloadDiskSpaceAidlCallback defaultImpl;
      private IBinder mRemote;
      
      IDownloadDiskSpaceAidlCallbackProxy(IBinder binder)
      {
        this.mRemote = binder;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      @Override
      public void onDiskSpaceCallback()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlCallback");
          // The request holds nothing beyond the token. If transact returns false and a fallback
          // exists, the fallback runs instead of the reply being read.
          if ((!this.mRemote.transact(1, data, reply, 0)) && (IDownloadDiskSpaceAidlCallback.IDownloadDiskSpaceAidlCallbackStub.getDefaultImpl() != null))
          {
            IDownloadDiskSpaceAidlCallback.IDownloadDiskSpaceAidlCallbackStub.getDefaultImpl().onDiskSpaceCallback();
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          // Recycling happens in finally, so the pooled parcels are returned even when the call
          // throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
