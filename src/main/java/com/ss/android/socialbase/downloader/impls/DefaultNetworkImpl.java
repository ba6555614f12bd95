package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.TextPairResolver;

/**
 * A download's id: the same url and save path always give the same id, in every process and
 * after a restart.
 */
public class DefaultNetworkImpl implements TextPairResolver {

    @Override
    public int generateId(String url, String savePath) {
        // String.hashCode depends only on the characters, so the id is the same in every process
        // and after a restart. A null url or path joins as "null".
        return (url + "|" + savePath).hashCode();
    }
}
