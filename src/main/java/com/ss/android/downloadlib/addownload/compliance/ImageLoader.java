/*
 * Fetches the icon URL of an app-info entry and decodes it into a Bitmap. The entry lookup runs on
 * the calling thread, the download and decode run on the shared ThreadPool, and the result is
 * posted back through a main-looper Handler.
 */
package com.ss.android.downloadlib.addownload.compliance;

import app.download.controller.support.config.AppInfoData.AppInfoEntry;
import app.download.core.ThreadPool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Loads the app icons of the compliance screens from their URLs, off the main thread.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public interface IconCallback {
        void onLoaded(Bitmap bitmap);
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** The callback gets the icon on the main thread, or null when there is none or it fails to load. */
    public void loadIcon(long infoId, final IconCallback callback) {
        AppInfoEntry entry = AppInfoManager.getInstance().get(infoId);
        // When no entry is stored for the info id, the URL is null, and the callback still runs
        // later with a null bitmap.
        final String url = entry == null ? null : entry.iconUrl;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(url)) {
                    try {
                        URLConnection connection = new URL(url).openConnection();
                        // Each of connect and read may wait up to 10000 ms, so a stalled host
                        // delays the null result by about 20 seconds at most.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        try (InputStream in = connection.getInputStream()) {
                            // decodeStream returns null for data it cannot decode, so a non-image
                            // response also ends in a null icon.
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } catch (Exception ignored) {
                    }
                }
                final Bitmap icon = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback always runs exactly once, on the main thread, so callers
                        // can set views directly; it must not be null.
                        callback.onLoaded(icon);
                    }
                });
            }
        });
    }
}
