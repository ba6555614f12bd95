/*
 * Declares how download errors are handled: wrapping a Throwable and a file message into a
 * DownloadException, an on/off switch, an ignore test, and two connection factories from the
 * network monitor package.
 */
package com.ss.android.socialbase.downloader.downloader;

import app.network.monitor.ConnectionFactory;
import app.network.monitor.DownloadConnectionFactory;

import com.ss.android.socialbase.downloader.exception.DownloadException;

public interface ExceptionHandler {
    DownloadException wrapException(Throwable throwable, String fileMsg);
    boolean isEnabled();
    boolean shouldIgnore(Throwable throwable);
    DownloadConnectionFactory getRetryPolicy();
    ConnectionFactory getErrorReporter();

     /**
      * isEnabled and shouldIgnore return false and the other three methods return null, so a
      * caller that uses their results directly gets null.
      */
     class NoOpExceptionHandler implements ExceptionHandler {
        @Override
        public DownloadException wrapException(Throwable throwable, String fileMsg) {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean shouldIgnore(Throwable e) {
            return false;
        }

        @Override
        public DownloadConnectionFactory getRetryPolicy() {
            return null;
        }
        @Override
        public ConnectionFactory getErrorReporter() {
            return null;
        }
    }
}
