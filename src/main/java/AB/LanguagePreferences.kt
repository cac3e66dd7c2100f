/*
 * Cleans stored language tags and turns a selection into a Locale or a localized Context.
 */
package AB

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LanguagePreferences {
    /** A blank or undetermined tag means no selection. */
    @JvmStatic
    fun normalizeLanguageTag(tag: String?): String? {
        val trimmed = tag?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        // Locale.forLanguageTag yields "und" for a tag it cannot use, so such input counts as no
        // selection.
        return Locale.forLanguageTag(trimmed).toLanguageTag().takeIf { it != "und" }
    }

    /**
     * The selection is not normalized here, so callers should pass the output of
     * normalizeLanguageTag.
     */
    fun resolveLocale(selection: String?, fallback: Locale): Locale =
        if (selection == null) fallback else Locale.forLanguageTag(selection)

    /** With a selection, the context's configuration carries its locale; without one, base is kept. */
    fun wrapContext(base: Context, selection: String?): Context {
        if (selection == null) return base
        // Copying the configuration keeps base's own configuration unchanged, and
        // createConfigurationContext returns a separate context.
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(Locale.forLanguageTag(selection))
        return base.createConfigurationContext(configuration)
    }
}
