// Stand-in for Firebase Remote Config: answers the values last given through setValues, and "" for an
// unknown key, as Firebase does.
package AB;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RemoteConfigs {
    private static final RemoteConfigs INSTANCE = new RemoteConfigs();
    private final Map<String, String> values = new ConcurrentHashMap<>();

    private RemoteConfigs() {
    }

    public static RemoteConfigs getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces all values at once; Firebase changes them only when fetched values are activated.
     */
    public void setValues(Map<String, String> fetched) {
        values.clear();
        values.putAll(fetched);
    }

    public Map<String, String> getAll() {
        return new HashMap<>(values);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
