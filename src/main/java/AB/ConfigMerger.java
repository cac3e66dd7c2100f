/*
 * Builds a JSON string from the snapshot's values, then from each key of the raw config. Raw keys
 * go in second, so on a clash the raw value wins.
 */
package AB;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public final class ConfigMerger {

    private ConfigMerger() {
    }

    /**
     * One JSON object holding the snapshot's values, with the keys of the raw config text (a JSON
     * object) on top; raw text that is blank or no JSON object adds nothing.
     */
    public static String merge(ConfigSnapshot snapshot, String rawConfig) {
        // Snapshot {"a":"1","b":"2"} with raw {"b":3,"c":true} gives {"a":"1","b":3,"c":true}.
        // Snapshot values stay strings, while raw values keep their JSON types.
        JSONObject merged = new JSONObject();
        try {
            if (snapshot != null) {
                for (Map.Entry<String, String> entry : snapshot.values.entrySet()) {
                    merged.put(entry.getKey(), entry.getValue());
                }
            }
            if (!StringChecks.isBlank(rawConfig)) {
                JSONObject raw = new JSONObject(rawConfig);
                for (Iterator<String> keys = raw.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, raw.get(key));
                }
            }
        } catch (JSONException ignored) {
            // Raw text that is no JSON object leaves the snapshot's values alone.
        }
        return merged.toString();
    }
}
