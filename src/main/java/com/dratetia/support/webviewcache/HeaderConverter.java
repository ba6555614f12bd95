package com.dratetia.support.webviewcache;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Headers as a name-to-value map; the values of a repeated name are joined with ", ".
 */
public final class HeaderConverter {

    public static final HeaderConverter INSTANCE = new HeaderConverter();

    private HeaderConverter() {
    }

    public Map<String, String> convert(Headers headers) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String name : headers.names()) {
            // OkHttp matches names case-insensitively. Two "Set-Cookie" lines "a=1" and "b=2"
            // become one entry "a=1, b=2".
            map.put(name, String.join(", ", headers.values(name)));
        }
        return map;
    }
}
