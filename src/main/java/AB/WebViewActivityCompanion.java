/*
 * An empty class that declares no fields, constructors or methods.
 */
package AB;

public final class WebViewActivityCompanion {
}
