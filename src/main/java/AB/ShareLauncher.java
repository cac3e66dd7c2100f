/*
 * Declares no members and works only as a type.
 */
package AB;

public final class ShareLauncher {
}
