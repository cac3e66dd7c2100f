/*
 * An immutable version and forced flag; forced is a nullable Boolean, so it may be absent.
 */
package AB;

/** A newer app version that the update configuration offers; forced when the user may not skip it. */
public final class UpdateOffer {
    public final String version;
    public final Boolean forced;

    public UpdateOffer(String version, Boolean forced) {
        this.version = version;
        this.forced = forced;
    }
}
