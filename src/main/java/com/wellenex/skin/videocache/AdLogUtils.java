package com.wellenex.skin.videocache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad server's cookie of each ad id, sent with that id's reports.
 */
public final class AdLogUtils {

    /**
     * Ids can be read and written from different threads. Null keys or values are not accepted.
     */
    private static final Map<String, String> cookie = new ConcurrentHashMap<>();

    private AdLogUtils() {
    }

    /**
     * Returns the live map, not a copy.
     */
    public static Map<String, String> getCookie() {
        return cookie;
    }
}
