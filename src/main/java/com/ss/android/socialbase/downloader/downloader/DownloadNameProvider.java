/*
 * Supplies a version number, a name and a path through plain getters.
 */
package com.ss.android.socialbase.downloader.downloader;

public interface DownloadNameProvider {
    int getVersion();
    String getName();
    String getPath();
}
