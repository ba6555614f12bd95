/*
 * Marks a throwable rethrown by DownloadLogger so that SafeExecutor passes it on unreported.
 */
package app.download.core;

public class WrappedException extends RuntimeException {
    public WrappedException(Throwable th) {
        super(th);
    }
}
