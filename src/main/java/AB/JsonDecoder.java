/*
 * Parses JSON into the given class with one reused default Gson instance.
 */
package AB;

import com.google.gson.Gson;

public final class JsonDecoder {
    private final Gson gson = new Gson();

    public Object decode(Class<?> type, String json) {
        return gson.fromJson(json, type);
    }
}
