/*
 * Four entries in a fixed order. The mapping goes by ordinal, so reordering or inserting entries
 * changes what each one maps to.
 */
package AB;

/** Why a download request was rejected; MainActivity maps each, by ordinal, to a FailureReason. */
public enum RejectionReason {
    INVALID_SOURCE,
    SOURCE_PREPARATION,
    SERVICE_UNAVAILABLE,
    UNKNOWN
}
