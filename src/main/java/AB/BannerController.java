/*
 * A final class with no declared fields or methods.
 */
package AB;

public final class BannerController {
}
