/*
 * Connects this process to the independent download service. The first task handed in starts a
 * bind, and tasks queue until onServiceConnected delivers the binder, which then drains the queue.
 * All state is guarded by the pending list's lock, while remote calls and binder callbacks run
 * outside it. A disconnect clears the service, so the next task starts a new bind.
 */
package com.ss.android.socialbase.downloader.impls;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.downloader.AidlDownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.ss.android.socialbase.downloader.downloader.ServiceBinder;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import downloader.ipc.adapter.DownloadAidlAdapters;

import java.util.ArrayList;
import java.util.List;

/**
 * The independent process's side of the service handler: binds its download service, keeps the
 * tasks handed in until the binder arrives and then sends each over it. The service binder hears
 * of every connect and disconnect.
 */
public class DefaultDownloadServiceHandler extends DefaultServiceHandler implements ServiceConnection {

    /**
     * Also the lock for aidlService and binding, so startService and attachTask see them in one
     * consistent state.
     */
    private final List<DownloadTask> pendingTasks = new ArrayList<>();
    private volatile AidlDownloadService aidlService;
    /**
     * True from the moment a bind is requested until it fails, connects or disconnects; it blocks
     * a second request.
     */
    private boolean binding;

    /**
     * Binds the service unless it is bound or a bind is under way.
     */
    @Override
    public void startService() {
        synchronized (pendingTasks) {
            if (aidlService != null || binding) {
                return;
            }
            binding = true;
        }
        // The bind runs outside the lock. If it throws or returns false, the flag is cleared so a
        // later task can try again, while queued tasks stay queued.
        boolean bound = false;
        try {
            Context context = DownloadComponentManager.getAppContext();
            bound = context.bindService(new Intent(context, IndependentProcessDownloadService.class), this, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!bound) {
            synchronized (pendingTasks) {
                binding = false;
            }
        }
    }

    @Override
    public void attachTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        AidlDownloadService service;
        // Reading the service and queuing under one lock means a task can't be queued just after
        // onServiceConnected has drained the list.
        synchronized (pendingTasks) {
            service = aidlService;
            if (service == null) {
                pendingTasks.add(task);
            }
        }
        if (service == null) {
            startService();
        } else {
            // Sending happens outside the lock, so a slow remote call doesn't block other callers.
            send(service, task);
        }
    }

    @Override
    public void detachTask(DownloadTask task) {
        synchronized (pendingTasks) {
            // Only a task still waiting can be withdrawn; one already sent is not affected.
            pendingTasks.remove(task);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AidlDownloadService service = AidlDownloadService.Stub.asInterface(binder);
        List<DownloadTask> tasks;
        synchronized (pendingTasks) {
            binding = false;
            aidlService = service;
            // A null interface leaves the tasks queued, and the next attachTask binds again.
            if (service == null) {
                return;
            }
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        // The field is read once into a local, so it can't change between the check and the call.
        ServiceBinder callback = serviceBinder;
        if (callback != null) {
            callback.onBindService(binder);
        }
        // The binder callback hears of the connection before the queued tasks are sent.
        for (DownloadTask task : tasks) {
            send(service, task);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (pendingTasks) {
            // Clearing both fields lets the next attachTask queue its task and bind again.
            aidlService = null;
            binding = false;
        }
        ServiceBinder callback = serviceBinder;
        if (callback != null) {
            callback.onServiceDisconnected();
        }
    }

    private static void send(AidlDownloadService service, DownloadTask task) {
        try {
            // A remote failure is printed and the task is dropped, not queued again.
            service.tryDownload(DownloadAidlAdapters.toAidlTask(task));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
