package AB;

import java.util.HashMap;
import java.util.Map;

/** A view model's saved state: values by key, kept as long as the view model. */
public final class Yq1 {
    private final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }
}
