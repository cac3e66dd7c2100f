/*
 * Lists the four reasons a DownloadFailure can carry.
 */
package AB;

public enum FailureReason {
    INVALID_SOURCE,
    SOURCE_PREPARATION,
    SERVICE_UNAVAILABLE,
    UNKNOWN
}
