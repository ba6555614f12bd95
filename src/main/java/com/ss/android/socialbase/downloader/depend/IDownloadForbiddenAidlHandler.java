/*
 * Lets a process register an IDownloadForbiddenAidlCallback with a handler that lives across a
 * Binder. The proxy sends the callback's binder under code 1. The stub converts it back with the
 * callback interface's asInterface, calls registerForbiddenCallback and returns its boolean as 1
 * or 0. The registered callback still points into the caller's process, so the handler can later
 * call isForbidden or updateForbiddenList on it.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadForbiddenAidlHandler extends IInterface
{
  public abstract boolean registerForbiddenCallback(IDownloadForbiddenAidlCallback callback)
    throws RemoteException;
  
  public static abstract class IDownloadForbiddenAidlHandlerStub
    extends Binder
    implements IDownloadForbiddenAidlHandler
  {
    public IDownloadForbiddenAidlHandlerStub()
    {
      attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlHandler");
    }
    
    /**
     * Null in gives null out. A binder in this process gives the stub itself, and any other binder
     * gives a proxy.
     */
    public static IDownloadForbiddenAidlHandler asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlHandler");
      if ((localInterface != null) && ((localInterface instanceof IDownloadForbiddenAidlHandler))) {
        return (IDownloadForbiddenAidlHandler)localInterface;
      }
      return new IDownloadForbiddenAidlHandlerProxy(binder);
    }
    
    public static IDownloadForbiddenAidlHandler getDefaultImpl()
    {
      return IDownloadForbiddenAidlHandlerProxy.defaultImpl;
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
      // Only code 1 is a call; anything else besides the descriptor query falls to
      // Binder.onTransact.
      if (code != 1)
      {
        // INTERFACE_TRANSACTION is answered with the descriptor
        if (code != INTERFACE_TRANSACTION) {
          return super.onTransact(code, data, reply, flags);
        }
        reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlHandler");
        return true;
      }
      data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlHandler");
      // readStrongBinder can yield null when the proxy sent no callback, and asInterface then
      // passes null to the implementation.
      boolean result = registerForbiddenCallback(IDownloadForbiddenAidlCallback.IDownloadForbiddenAidlCallbackStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    
    private static class IDownloadForbiddenAidlHandlerProxy
      implements IDownloadForbiddenAidlHandler
    {
      /**
       * Fallback shared by every proxy and returned by getDefaultImpl; it is read only after
       * transact returns false.
       */
      public static IDownloadForbiddenAidlHandler defaultImpl;
      private IBinder mRemote;
      
      IDownloadForbiddenAidlHandlerProxy(IBinder binder)
      {
        this.mRemote = binder;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      @Override
      public boolean registerForbiddenCallback(IDownloadForbiddenAidlCallback callback)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlHandler");
          // The callback goes over as its binder, so the remote side talks back to it rather than
          // to a copy; null becomes a null binder.
          IBinder callbackBinder;
          if (callback != null) {
            callbackBinder = callback.asBinder();
          } else {
            callbackBinder = null;
          }
          data.writeStrongBinder(callbackBinder);
          // In the fallback case the original callback object is handed over directly.
          if ((!this.mRemote.transact(1, data, reply, 0)) && (IDownloadForbiddenAidlHandler.IDownloadForbiddenAidlHandlerStub.getDefaultImpl() != null))
          {
            return IDownloadForbiddenAidlHandler.IDownloadForbiddenAidlHandlerStub.getDefaultImpl().registerForbiddenCallback(callback);
          }
          reply.readException();
          // Nonzero means true, matching the stub's 1 or 0 write.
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
