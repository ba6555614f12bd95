/*
 * Carries download-completion hooks across a Binder boundary. A caller turns an IBinder into an
 * IDownloadCompleteAidlHandler with asInterface, which returns the stub itself for an in-process
 * binder and wraps a remote one in a proxy. The proxy packs each call into a Parcel and sends it
 * with code 1 for onDownloadComplete or code 2 for shouldHandleComplete, then reads the reply. The
 * stub's onTransact unpacks the same layout and invokes the abstract methods a subclass
 * implements. Both sides must write and read fields in the same order and agree on the codes.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IDownloadCompleteAidlHandler extends IInterface
{
  public abstract void onDownloadComplete(DownloadInfo info)
    throws RemoteException;
  
  public abstract boolean shouldHandleComplete(DownloadInfo info)
    throws RemoteException;
  
  public static abstract class IDownloadCompleteAidlHandlerStub
    extends Binder
    implements IDownloadCompleteAidlHandler
  {
    public IDownloadCompleteAidlHandlerStub()
    {
      // Registers this object under the descriptor, so that queryLocalInterface in asInterface
      // finds it when the caller shares the process and calls skip parceling.
      attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadCompleteAidlHandler");
    }
    
    /**
     * Returns null for a null binder. Otherwise it returns the local implementation when the
     * descriptor matches one in this process, or a new proxy that forwards calls through the
     * binder.
     */
    public static IDownloadCompleteAidlHandler asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadCompleteAidlHandler");
      if ((localInterface != null) && ((localInterface instanceof IDownloadCompleteAidlHandler))) {
        return (IDownloadCompleteAidlHandler)localInterface;
      }
      return new IDownloadCompleteAidlHandlerProxy(binder);
    }
    
    public static IDownloadCompleteAidlHandler getDefaultImpl()
    {
      return IDownloadCompleteAidlHandlerProxy.defaultImpl;
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Dispatches on code: 1 runs onDownloadComplete, 2 runs shouldHandleComplete and writes its
     * result as 1 or 0, and any other code goes to Binder's default handling.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code != 1)
      {
        if (code != 2)
        {
          // INTERFACE_TRANSACTION is answered with the descriptor
          if (code != INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
          }
          reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadCompleteAidlHandler");
          return true;
        }
        // enforceInterface checks the token that the proxy writes first and throws if the
        // descriptor differs, so a parcel meant for another interface is rejected before any field
        // is read.
        data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadCompleteAidlHandler");
        // The leading int is a presence flag: 0 means the proxy sent null, and a nonzero value
        // means a DownloadInfo body follows.
        boolean result = shouldHandleComplete(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
        // The no-exception header must precede the result, because the proxy calls readException
        // before reading the int.
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadCompleteAidlHandler");
      onDownloadComplete(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
      reply.writeNoException();
      return true;
    }
    
    private static class IDownloadCompleteAidlHandlerProxy
      implements IDownloadCompleteAidlHandler
    {
      /**
       * Fallback shared by every proxy of this interface and read through getDefaultImpl; proxies
       * consult it only when transact returns false.
       */
      public static IDownloadCompleteAidlHandler defaultImpl;
      private IBinder mRemote;
      
      IDownloadCompleteAidlHandlerProxy(IBinder binder)
      {
        this.mRemote = binder;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      @Override
      public void onDownloadComplete(DownloadInfo info)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadCompleteAidlHandler");
          if (info != null)
          {
            data.writeInt(1);
            info.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // When transact returns false and a fallback is set, the same info is handed to the
          // fallback locally. Otherwise readException rethrows any exception that the remote side
          // wrote into the reply.
          if ((!this.mRemote.transact(1, data, reply, 0)) && (IDownloadCompleteAidlHandler.IDownloadCompleteAidlHandlerStub.getDefaultImpl() != null))
          {
            IDownloadCompleteAidlHandler.IDownloadCompleteAidlHandlerStub.getDefaultImpl().onDownloadComplete(info);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          // Both parcels return to the pool in finally, including when transact or readException
          // throws.
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public boolean shouldHandleComplete(DownloadInfo info)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadCompleteAidlHandler");
          if (info != null)
          {
            data.writeInt(1);
            info.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if ((!this.mRemote.transact(2, data, reply, 0)) && (IDownloadCompleteAidlHandler.IDownloadCompleteAidlHandlerStub.getDefaultImpl() != null))
          {
            return IDownloadCompleteAidlHandler.IDownloadCompleteAidlHandlerStub.getDefaultImpl().shouldHandleComplete(info);
          }
          reply.readException();
          // Any nonzero int counts as true, which matches the stub's 1 or 0 encoding.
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
    }
  }
}
