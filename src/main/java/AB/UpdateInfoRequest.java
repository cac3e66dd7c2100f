/*
 * A pending update-info request that accepts one-value listener callbacks.
 */
package AB;

public interface UpdateInfoRequest {
    void addListener(ValueCallback listener);
}
