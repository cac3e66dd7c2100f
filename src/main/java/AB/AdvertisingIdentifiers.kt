/*
 * Caches the advertising id in shared preferences. refresh runs the lookup and writes a non-null
 * result through IdentifierWriter, and cachedAdvertisingIdentifier reads it back through reader.
 * Both use IdentifierWriter.KEY, so reader and writer must wrap the same preferences.
 */
package AB

import android.content.Context
import android.content.SharedPreferences

/** Keeps the advertising id last looked up, so startup can read it without waiting for the lookup. */
class AdvertisingIdentifierProvider(
    val reader: IdentifierReader,
    val writer: IdentifierWriter,
    val secondReader: IdentifierReader,
    val lookup: suspend () -> String?,
) {
    fun cachedAdvertisingIdentifier(): String? = reader() as String?

    suspend fun refresh() {
        // A null lookup returns early, so a previously stored id is kept, not cleared.
        writer(lookup() ?: return)
    }
}

class IdentifierReader(val preferences: SharedPreferences, val index: Int) : () -> Any? {
    /**
     * Only index 0 reads the key; every other index always yields null.
     */
    override fun invoke(): Any? = if (index == 0) preferences.getString(IdentifierWriter.KEY, null) else null
}

class IdentifierWriter(val preferences: SharedPreferences, val index: Int) : (String) -> Unit {
    override fun invoke(identifier: String) {
        preferences.edit().putString(KEY, identifier).apply()
    }

    companion object {
        const val KEY = "advertising_identifier"
    }
}

/** Asks the device for its advertising id; none when the user limited ad tracking. */
class AdvertisingIdentifierLookup(val context: Context, continuation: Any?) : suspend () -> String? {
    override suspend fun invoke(): String? {
        val info = AdvertisingIds.getInfo(context)
        return if (info.limitAdTracking) null else info.id
    }
}
