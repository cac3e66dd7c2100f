/*
 * Works out the language tag in force each time currentTag is called, with no caching. It reads
 * the saved tag, normalizes it, and falls back to the first system locale when the normalized tag
 * is null.
 */
package AB;

import android.content.Context;
import android.content.res.Resources;

/** The language in force: the one saved in the language preferences, else the system's. */
public final class LanguageMonitor {
    public final Context context;
    public String lastTag;

    public LanguageMonitor(Context context) {
        this.context = context;
    }

    public String currentTag() {
        String selected = LanguagePreferences.normalizeLanguageTag(context
                .getSharedPreferences("application_language_preferences", Context.MODE_PRIVATE)
                .getString("selected_language_tag", null));
        // A saved " en-us " becomes "en-US". Resources.getSystem() reflects the device locales, so
        // any configuration override on this context does not affect the fallback.
        return selected != null ? selected : Resources.getSystem().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}
