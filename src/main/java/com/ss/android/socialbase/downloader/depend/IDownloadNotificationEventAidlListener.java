/*
 * Carries notification events and queries between processes over a Binder. A caller gets an
 * implementation from asInterface, which returns the in-process stub directly or wraps a remote
 * binder in a proxy. Each proxy method writes the interface token and its arguments into a Parcel,
 * sends them with its code and reads the reply. The stub's onTransact reads the same fields in the
 * same order and calls the abstract method that a subclass supplies. If transact returns false and
 * the shared default implementation is set, proxies call it instead.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Binder listener for notification events: it receives events with an optional DownloadInfo,
 * reports a tag, and says whether the host handles them itself.
 */
public interface IDownloadNotificationEventAidlListener extends IInterface
{
  public abstract String getNotificationTag() throws RemoteException;
  
  public abstract void onNotificationEvent(int eventType, DownloadInfo info, String text, String extra)
    throws RemoteException;
  
  public abstract boolean shouldHandle(boolean notificationEnabled)
    throws RemoteException;
  
  public static abstract class IDownloadNotificationEventAidlListenerStub
    extends Binder
    implements IDownloadNotificationEventAidlListener
  {
    public IDownloadNotificationEventAidlListenerStub()
    {
      // Binds this object to the descriptor so that queryLocalInterface can return it to callers
      // in the same process.
      attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
    }
    
    /**
     * Returns null for a null binder, the local implementation when the descriptor matches in this
     * process, and otherwise a proxy around the binder.
     */
    public static IDownloadNotificationEventAidlListener asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
      if ((localInterface != null) && ((localInterface instanceof IDownloadNotificationEventAidlListener))) {
        return (IDownloadNotificationEventAidlListener)localInterface;
      }
      return new IDownloadNotificationEventAidlListenerProxy(binder);
    }
    
    /**
     * Exposes the shared fallback that proxies use when transact returns false.
     */
    public static IDownloadNotificationEventAidlListener getDefaultImpl()
    {
      return IDownloadNotificationEventAidlListenerProxy.defaultImpl;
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
      // Codes: 1 onNotificationEvent, 2 shouldHandle, 3 getNotificationTag; both sides must agree on
      // these numbers.
      if (code != 1)
      {
        if (code != 2)
        {
          if (code != 3)
          {
            // INTERFACE_TRANSACTION is answered with the descriptor
            if (code != INTERFACE_TRANSACTION) {
              return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
            return true;
          }
          // enforceInterface rejects a parcel whose leading token names another interface before
          // any argument is read.
          data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
          String tag = getNotificationTag();
          reply.writeNoException();
          // The tag follows the exception header and is read back as a string, so a null tag
          // arrives as null.
          reply.writeString(tag);
          return true;
        }
        data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
        // The boolean argument travels as an int, and any nonzero value becomes true.
        boolean result = shouldHandle(data.readInt() != 0);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
      // Java evaluates these arguments left to right. The reads therefore happen in the proxy's
      // write order: event type, presence flag with an optional DownloadInfo, text, extra.
      // Reordering them would misread the parcel.
      onNotificationEvent(data.readInt(), data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null, data.readString(), data.readString());
      reply.writeNoException();
      return true;
    }
    
    private static class IDownloadNotificationEventAidlListenerProxy
      implements IDownloadNotificationEventAidlListener
    {
      /**
       * Fallback shared by all proxies of this interface; getDefaultImpl returns it.
       */
      public static IDownloadNotificationEventAidlListener defaultImpl;
      private IBinder mRemote;
      
      IDownloadNotificationEventAidlListenerProxy(IBinder binder)
      {
        this.mRemote = binder;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      @Override
      public String getNotificationTag()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
          // The request carries only the token; the string result is read after readException
          // rethrows any remote exception.
          if ((!this.mRemote.transact(3, data, reply, 0)) && (IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub.getDefaultImpl() != null))
          {
            return IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub.getDefaultImpl().getNotificationTag();
          }
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void onNotificationEvent(int eventType, DownloadInfo info, String text, String extra)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
          // The event type is written first, because the stub reads it first.
          data.writeInt(eventType);
          // A 1 or 0 flag marks whether a DownloadInfo body follows, so null info can be sent.
          if (info != null)
          {
            data.writeInt(1);
            info.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // The two strings follow the optional info body, in the order onTransact reads them.
          data.writeString(text);
          data.writeString(extra);
          if ((!this.mRemote.transact(1, data, reply, 0)) && (IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub.getDefaultImpl() != null))
          {
            IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub.getDefaultImpl().onNotificationEvent(eventType, info, text, extra);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public boolean shouldHandle(boolean notificationEnabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
          // The result defaults to true and becomes false only on a 0 reply, so any nonzero value
          // means handled.
          boolean result = true;
          data.writeInt(notificationEnabled ? 1 : 0);
          if ((!this.mRemote.transact(2, data, reply, 0)) && (IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub.getDefaultImpl() != null))
          {
            // On fallback the default implementation's result is returned as is.
            return IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub.getDefaultImpl().shouldHandle(notificationEnabled);
          }
          reply.readException();
          // readException runs before the int is read, so an exception from the remote
          // implementation surfaces instead of a result.
          int value = reply.readInt();
          if (value == 0) {
            result = false;
          }
          return result;
        }
        finally
        {
          // Parcels go back to the pool in finally on every exit, including the fallback return.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
