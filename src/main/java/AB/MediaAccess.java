/*
 * The four access levels a MediaPermissionState can record. Its access field holds null until one
 * of them is set.
 */
package AB;

public enum MediaAccess {
    FullAccess,
    PartialAccess,
    PermanentlyDenied,
    Requestable
}
