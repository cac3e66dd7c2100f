/*
 * A mutable config holder that starts with a new ConfigSnapshot and an empty raw text.
 */
package AB;

public final class RemoteConfig {
    public ConfigSnapshot snapshot = new ConfigSnapshot();
    public String rawConfig = "";
}
