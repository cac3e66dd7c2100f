/*
 * Records the stage and reason of a download failure, with an optional message; all three are
 * fixed once built.
 */
package AB;

public final class DownloadFailure {
    public final FailureStage stage;
    public final FailureReason reason;
    public final String message;

    /** mask: a set bit 2 leaves the message out. */
    public DownloadFailure(FailureStage stage, FailureReason reason, String message, int mask) {
        this.stage = stage;
        this.reason = reason;
        // Mask 0 keeps the message, while mask 4 or 7 stores null in its place.
        this.message = (mask & 4) != 0 ? null : message;
    }
}
