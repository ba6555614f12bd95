/*
 * A LinkedHashMap that drops its eldest entry once its size exceeds maxSize. Access order is on by
 * default, so the eldest entry is the least recently read or written one.
 */
package downloader.ipc.adapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, T> extends LinkedHashMap<K, T> {

    private int maxSize;

    public LruCache() {
        this(4, 4);
    }

    public LruCache(int initialCapacity, int maxSize) {
        this(initialCapacity, maxSize, true);
    }

    public LruCache(int initialCapacity, int maxSize, boolean accessOrder) {
        super(initialCapacity, 0.75f, accessOrder);
        this.setMaxSize(maxSize);
    }

    public void setMaxSize(int value) {
        this.maxSize = value;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, T> eldest) {
        // Evaluated after each insertion and removes at most one entry per put.
        return this.size() > maxSize;
    }
}
