/*
 * Resolves a URL's host to IP addresses on a background looper and caches the results per host.
 * resolveAsync posts the work to PreconnectWorker's looper. doResolve answers at once from an
 * entry younger than the dns_expire_min setting. Otherwise it tries the component DNS provider
 * (when use_host_dns is 1), then the system resolver, and stores any non-empty result. A timeout
 * task on the WatchDogHandler looper answers with the stale entry, or null, if the lookup runs
 * long. A shared AtomicBoolean lets only one of the two paths call the callback. Every read and
 * write of the cache map is synchronized on that map.
 */
package app.network.monitor;

import downloader.preconnect.cache.PreconnectWorker;
import app.download.settings.AppSettings;
import downloader.ipc.adapter.LruCache;

import android.net.Uri;
import android.os.Handler;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.handler.WatchDogHandler;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DnsCache {
    public static DnsCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Entries keyed by host name; always lock this map before touching it, since lookups run on
     * one looper and could race with other callers.
     */
    private final LruCache<String, CacheEntry> entries = new LruCache<String, CacheEntry>(4, 16, false);
    /**
     * Blocking DNS lookups run on this handler's thread rather than the caller's.
     */
    private final Handler ioHandler = new Handler(PreconnectWorker.getLooper());
    /**
     * Used only to fire the timeout task, so a fallback answer can arrive while the lookup thread
     * is still blocked.
     */
    private final Handler callbackHandler = new Handler(WatchDogHandler.getLooper());

    public interface Callback {
        void onResolved(String url, List<InetAddress> addressList);
    }

    /**
     * Reuses an existing entry, replacing its list and refreshing its timestamp, so freshness is
     * measured from the last successful lookup.
     */
    private void storeAddresses(String host, List<InetAddress> addresses) {
        synchronized (entries) {
            CacheEntry entry = entries.get(host);
            if (entry == null) {
                entry = new CacheEntry();
                entries.put(host, entry);
            }
            entry.addresses = addresses;
            entry.timestamp = System.currentTimeMillis();
        }
    }

    private void doResolve(final String url, final Callback callback, final long timeout) {
        try {
            Uri uri = Uri.parse(url);
            final String host = uri.getHost();
            final CacheEntry cached;
            synchronized (entries) {
                cached = entries.get(host);
            }
            if (cached != null) {
                // Default expiry is 10 minutes, or 600000 ms: an entry stored 9 minutes ago is
                // served directly, and one stored 11 minutes ago triggers a new lookup.
                int expireMin = AppSettings.getInstance().getInt("dns_expire_min", 10);
                if (System.currentTimeMillis() - cached.timestamp < expireMin * 60 * 1000) {
                    if (callback != null) {
                        callback.onResolved(url, cached.addresses);
                    }
                    return;
                }
            }
            // Falls back to the stale entry if the lookup takes longer than the timeout; the
            // callback then hears only that answer.
            final AtomicBoolean answered = new AtomicBoolean();
            final Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (callback != null && answered.compareAndSet(false, true)) {
                        callback.onResolved(url, cached == null ? null : cached.addresses);
                    }
                }
            };
            // The timer is armed before any lookup starts, so a resolver that hangs still yields
            // an answer after timeout ms.
            callbackHandler.postDelayed(timeoutTask, timeout);
            List<InetAddress> addresses = null;
            boolean useHostDns = AppSettings.getInstance().getInt("use_host_dns", 1) == 1;
            if (useHostDns) {
                HostResolver dnsProvider = DownloadComponentManager.getDnsProvider();
                if (dnsProvider != null) {
                    try {
                        addresses = dnsProvider.lookup(host);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // The system resolver runs when no provider is set, the provider throws, or the
            // provider returns no addresses.
            if (addresses == null || addresses.isEmpty()) {
                HostResolver systemDns = DownloadComponentManager.getSystemDns();
                try {
                    addresses = systemDns.lookup(host);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // A failed lookup answers with the stale cached list but does not store it, so the old
            // timestamp stays and the next call retries.
            if (addresses == null || addresses.isEmpty()) {
                if (cached != null) {
                    addresses = cached.addresses;
                }
            } else {
                storeAddresses(host, addresses);
            }
            // If the timer already fired, the compareAndSet below fails, so the caller never hears
            // a second answer.
            callbackHandler.removeCallbacks(timeoutTask);
            if (callback != null && answered.compareAndSet(false, true)) {
                callback.onResolved(url, addresses);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null callback the call only refreshes the cache for later lookups.
     */
    public void resolveAsync(final String url, final Callback callback, final long timeout) {
        ioHandler.post(new Runnable() {
            @Override
            public void run() {
                doResolve(url, callback, timeout);
            }
        });
    }

    /**
     * The JVM's class initialization creates the single instance lazily on first getInstance.
     */
    private static class InstanceHolder {
        private static final DnsCache INSTANCE = new DnsCache();
    }

    /**
     * Both fields are written only under the entries lock.
     */
    private static class CacheEntry {
        List<InetAddress> addresses;
        long timestamp;
    }

    private DnsCache() {

    }
}
