package sdk.core.lib.common.util.pipeline.exception;

import java.util.List;

/**
 * The errors of several parallel tasks; each one is kept as a suppressed exception.
 */
public class CompositeException extends Exception {

    public CompositeException(List<Throwable> throwables) {
        // The list must not be empty, because get(0) throws on an empty list.
        super(throwables.size() + " task(s) failed, first: " + throwables.get(0));
        for (Throwable throwable : throwables) {
            // Kept as suppressed exceptions, so every cause shows in the stack trace.
            addSuppressed(throwable);
        }
    }
}
