/*
 * Returns null for text that does not parse as a JSON object or whose trimmed update_version is
 * missing or blank.
 */
package AB;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the update offer from the merged update configuration (a JSON object). */
public final class UpdateOfferParser {
    private UpdateOfferParser() {
    }

    /** The offer that the configuration holds, or null when it names no version. */
    public static UpdateOffer parse(String configuration) {
        try {
            JSONObject config = new JSONObject(configuration);
            String version = config.optString("update_version", "").trim();
            if (version.isEmpty()) {
                return null;
            }
            // update_forced is read as text and parsed case-insensitively: true or TRUE gives
            // true, anything else or a missing key gives false.
            return new UpdateOffer(version, Boolean.parseBoolean(config.optString("update_forced", "false")));
        } catch (JSONException e) {
            return null;
        }
    }
}
