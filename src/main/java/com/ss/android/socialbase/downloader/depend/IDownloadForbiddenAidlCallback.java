/*
 * Defines a callback that a remote party can both query and feed over a Binder. Code 1 carries
 * updateForbiddenList with a list of strings and returns nothing. Code 2 carries isForbidden and
 * returns a boolean encoded as 1 or 0. asInterface yields the stub in-process or a proxy
 * otherwise. Each proxy method packs its arguments, calls transact and unpacks the reply in the
 * order the stub's onTransact writes it.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDownloadForbiddenAidlCallback extends IInterface
{
  public abstract boolean isForbidden()
    throws RemoteException;
  
  public abstract void updateForbiddenList(List<String> list)
    throws RemoteException;
  
  public static abstract class IDownloadForbiddenAidlCallbackStub
    extends Binder
    implements IDownloadForbiddenAidlCallback
  {
    public IDownloadForbiddenAidlCallbackStub()
    {
      attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
    }
    
    /**
     * A null binder gives null, and a local binder gives the stub itself so that no parceling
     * happens. A remote binder is wrapped in a new proxy.
     */
    public static IDownloadForbiddenAidlCallback asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
      if ((localInterface != null) && ((localInterface instanceof IDownloadForbiddenAidlCallback))) {
        return (IDownloadForbiddenAidlCallback)localInterface;
      }
      return new IDownloadForbiddenAidlCallbackProxy(binder);
    }
    
    public static IDownloadForbiddenAidlCallback getDefaultImpl()
    {
      return IDownloadForbiddenAidlCallbackProxy.defaultImpl;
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
      // Code 1 is updateForbiddenList and code 2 is isForbidden. The proxy uses the same numbers,
      // so changing one side alone would route calls to the wrong method.
      if (code != 1)
      {
        if (code != 2)
        {
          // INTERFACE_TRANSACTION is answered with the descriptor
          if (code != INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
          }
          reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
          return true;
        }
        data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
        boolean result = isForbidden();
        reply.writeNoException();
        // The boolean is sent as 1 or 0 after the no-exception header.
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
      // createStringArrayList builds a new list from what writeStringList wrote, so the
      // implementation receives a copy. A null list sent by the proxy arrives as null.
      updateForbiddenList(data.createStringArrayList());
      reply.writeNoException();
      return true;
    }
    
    private static class IDownloadForbiddenAidlCallbackProxy
      implements IDownloadForbiddenAidlCallback
    {
      /**
       * Shared fallback returned by getDefaultImpl; proxies use it only when transact returns
       * false.
       */
      public static IDownloadForbiddenAidlCallback defaultImpl;
      private IBinder mRemote;
      
      IDownloadForbiddenAidlCallbackProxy(IBinder binder)
      {
        this.mRemote = binder;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      @Override
      public boolean isForbidden()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
          // isForbidden sends just the token. A false transact with a fallback set returns the
          // fallback's answer instead of reading the reply.
          if ((!this.mRemote.transact(2, data, reply, 0)) && (IDownloadForbiddenAidlCallback.IDownloadForbiddenAidlCallbackStub.getDefaultImpl() != null))
          {
            return IDownloadForbiddenAidlCallback.IDownloadForbiddenAidlCallbackStub.getDefaultImpl().isForbidden();
          }
          reply.readException();
          // Only 0 maps to false.
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void updateForbiddenList(List<String> list)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
          // The list is copied into the parcel, and nothing is read back, so changes the remote
          // side makes to its copy never reach the caller's list.
          data.writeStringList(list);
          if ((!this.mRemote.transact(1, data, reply, 0)) && (IDownloadForbiddenAidlCallback.IDownloadForbiddenAidlCallbackStub.getDefaultImpl() != null))
          {
            IDownloadForbiddenAidlCallback.IDownloadForbiddenAidlCallbackStub.getDefaultImpl().updateForbiddenList(list);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          // Recycled in finally, so the pooled parcels are returned on every exit.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
