/*
 * Declares no members; the class body is empty.
 */
package AB;

public final class WebViewAdActivityCompanion {
}
