/*
 * Gives each named preferences file one DataStore per process. Stores are cached in a map keyed by
 * file path and handed out through seven Context extension properties. The path is built from the
 * application context, so every Context reaches the same file. The preference holder classes only
 * carry a store, plus a reader, writer and Json for documents or a scope for sessions, and do no
 * work themselves.
 */
package AB

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

/**
 * DataStore fails when a second instance is opened on a file already active in the same process,
 * so every store must be fetched through this map.
 */
private val stores = ConcurrentHashMap<String, DataStore<Preferences>>()

/** One preferences store per file, as DataStore requires. */
private fun Context.preferencesStore(name: String): DataStore<Preferences> {
    // The name "history" resolves to files/datastore/history.preferences_pb. Using the application
    // context keeps a cached store from holding on to an Activity.
    val file = File(applicationContext.filesDir, "datastore/$name.preferences_pb")
    return stores.getOrPut(file.path) { PreferenceDataStoreFactory.create(produceFile = { file }) }
}

/**
 * Each read goes through the cache, so every call from any Context returns the same store
 * instance.
 */
val Context.documentDataStore get() = preferencesStore("documents")
val Context.deviceDataStore get() = preferencesStore("device")
val Context.profileDataStore get() = preferencesStore("profile")
val Context.displayDataStore get() = preferencesStore("display")
val Context.historyDataStore get() = preferencesStore("history")
val Context.progressDataStore get() = preferencesStore("progress")
val Context.sessionDataStore get() = preferencesStore("session")

object DocumentReader

object DocumentWriter

class DocumentPreferences(val store: DataStore<Preferences>, val reader: DocumentReader, val writer: DocumentWriter, val json: Json)

class DevicePreferences(val store: DataStore<Preferences>)

class ProfilePreferences(val store: DataStore<Preferences>)

class DisplayPreferences(val store: DataStore<Preferences>)

class HistoryPreferences(val store: DataStore<Preferences>)

class ProgressPreferences(val store: DataStore<Preferences>)

class SessionPreferences(val store: DataStore<Preferences>, val scope: CoroutineScope)

class JsonSetup(val index: Int) : (kotlinx.serialization.json.JsonBuilder) -> Unit {
    override fun invoke(builder: kotlinx.serialization.json.JsonBuilder) {}
}
