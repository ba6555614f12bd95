package app.download.callback;

/** Receives asynchronous results or errors. */
public interface ResultListener {
    /**
     * The result arrives as a raw string; any parsing is left to the receiver.
     */
    void onResult(String result);
    void onError(Throwable error);
}
