package com.ss.android.socialbase.appdownloader.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

import java.io.InputStream;
import java.net.URL;

import downloader.ipc.adapter.LruCache;

/**
 * The icons of the downloads shown in notifications, by download id.
 */
public class BitmapCache {

    /**
     * Created eagerly, so every caller shares one cache.
     */
    private static final BitmapCache INSTANCE = new BitmapCache();

    private final LruCache<Integer, Bitmap> bitmaps = new LruCache<>(4, 8);

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the icon in the background; an empty URL or a failed fetch leaves no icon.
     */
    public void loadBitmap(final int downloadId, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadComponentManager.getCpuExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The stream closes even when decoding fails. A body that cannot be decoded gives
                // null and leaves the cache unchanged.
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        // Puts run on executor threads, so writes lock on the cache itself. A
                        // later load for the same id replaces the earlier icon.
                        synchronized (bitmaps) {
                            bitmaps.put(downloadId, bitmap);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
