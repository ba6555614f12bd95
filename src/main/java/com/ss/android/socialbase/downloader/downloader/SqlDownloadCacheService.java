/*
 * An Android Service that hands the download cache engine to bound clients. startServiceAndBind
 * starts the service and, when given a connection, also binds to it. onBind digs the engine out of
 * the registered cache and returns it as the binder when it is an IBinder. onCreate gives the
 * application context to DownloadComponentManager, and onStartCommand makes the service non-sticky
 * when DownloadComponentManager.isAutoBootServiceDisabled returns true.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ss.android.socialbase.downloader.impls.DefaultDownloadCache;

public class SqlDownloadCacheService extends Service {

    private static final String TAG = SqlDownloadCacheService.class.getSimpleName();

    public static void startServiceAndBind(Context context, ServiceConnection serviceConnection) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(context, SqlDownloadCacheService.class);
            if (serviceConnection != null) {
                // Bind comes before start; a null connection skips the bind but the service is
                // still started, and a Throwable from either call is only logged.
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            context.startService(intent);
        } catch (Throwable tr) {
            Log.w(TAG, "startServiceAndBind fail", tr);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The engine is taken from a DefaultDownloadCache wrapper or used directly, whichever
        // type the cache is.
        DownloadDao downloadCache = DownloadComponentManager.getDownloadCacheServiceInstance();
        DownloadEngine cache;
        if (downloadCache instanceof DefaultDownloadCache) {
            cache = ((DefaultDownloadCache) downloadCache).getSqlCache();
        } else if (downloadCache instanceof DownloadEngine) {
            cache = (DownloadEngine) downloadCache;
        } else {
            cache = null;
        }
        IBinder serviceBinder;
        // When no engine is found or it is not an IBinder, an empty Binder is returned, so the
        // bind succeeds but the client gets no cache interface.
        if (cache instanceof IBinder) {
            serviceBinder = (IBinder) cache;
        } else {
            serviceBinder = new Binder();
        }
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadComponentManager.initContext(this.getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int code = super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY keeps the system from recreating the service after it is killed;
        // otherwise the code from super is returned unchanged.
        if (DownloadComponentManager.isAutoBootServiceDisabled()) {
            return Service.START_NOT_STICKY;
        }
        return code;
    }
}
