/*
 * Holds a supplier instead of a config, so each get can return a newer RemoteConfig. A config kept
 * from an earlier get does not follow later changes.
 */
package AB;

import java.util.function.Supplier;

/** The application's remote config: configProvider gives the config in force when asked. */
public final class RemoteConfigComponent {
    public final Supplier<RemoteConfig> configProvider;

    public RemoteConfigComponent(Supplier<RemoteConfig> configProvider) {
        this.configProvider = configProvider;
    }
}
