/*
 * A DownloadResult holding a rejection reason and a failure detail. Both are fixed once built and
 * read through accessors.
 */
package AB;

public final class DownloadRejected extends DownloadResult {
    private final RejectionReason reason;
    private final DownloadFailure failure;

    public DownloadRejected(RejectionReason reason, DownloadFailure failure) {
        this.reason = reason;
        this.failure = failure;
    }

    public RejectionReason reason() {
        return reason;
    }

    public DownloadFailure failure() {
        return failure;
    }
}
