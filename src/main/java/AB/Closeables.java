/*
 * Closes a resource after a block without hiding the block's own failure. When close fails and
 * there was no earlier failure, a RuntimeException is rethrown as itself, while checked exceptions
 * and Errors are wrapped in a new RuntimeException.
 */
package AB;

import java.io.Closeable;

public final class Closeables {

    private Closeables() {
    }

    /** Closes after a block; a close failure is added to the block's own failure when there is one. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            if (cause == null) {
                throw closeFailure instanceof RuntimeException
                        ? (RuntimeException) closeFailure : new RuntimeException(closeFailure);
            }
            // With a cause present the method returns normally, so the caller goes on to rethrow
            // cause carrying the close error.
            cause.addSuppressed(closeFailure);
        }
    }
}
