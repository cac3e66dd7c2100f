/*
 * Holds API host state: a registry with an ordered host list, a lock, a volatile closed flag and
 * per-host states, a selector that records chosen host names, and the remote-config keys the app
 * reads.
 */
package AB

import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class ApiHostPreferences(val preferences: SharedPreferences)

/** The API hosts the app may use, in order of preference, and what is known about each. */
class ApiHostRegistry {
    val lock = Any()
    @Volatile var closed = false
    val hosts = mutableListOf<String>()
    val hostStates = ApiHostStates()
}

class ApiHostStates {
    /**
     * Concurrent, so states can be read and replaced from several threads without outside locking.
     */
    val states = ConcurrentHashMap<String, Any>()

    fun stateOf(host: String): Any? = states[host]
}

/** A host that answered with a rejected status code. */
class RejectedHostState

/** The API host requests go to, and the hosts selected so far, which get the app's headers. */
object ApiHostSelector {
    @Volatile var currentHost: String = ""
    private val selectedHosts = CopyOnWriteArraySet<String>()

    fun select(host: String) {
        // Only the host part of a string that parses as an HTTP or HTTPS URL is kept; anything
        // unparseable is dropped silently.
        host.toHttpUrlOrNull()?.let { selectedHosts.add(it.host) }
    }

    /**
     * Matches bare host names only, so passing a full URL never matches.
     */
    fun isKnownHost(host: String): Boolean = host in selectedHosts
}

object ApiHostCodec {
    val json = Json
}

object StatusCodeCodec {
    val json = Json
}

/** Remote config, and the names of the keys the application reads from it. */
object RemoteConfigProvider {
    const val PLAYBACK_BLOCK_RULES_KEY = "playback_block_rules"
    const val API_HOSTS_KEY = "api_hosts"

    fun config(): RemoteConfigs = RemoteConfigs.getInstance()
}
