/*
 * The types the resolver bridge exchanges with scripts. They cover the bundle that limits what a
 * script may reach, and the serializable request and response shapes. They also include a
 * process-wide session mutex and a key-value store backed by preferences. Every request field
 * except url has a default, so a script may send only a URL and get a text GET with no headers.
 * compareAndSet gives an atomic check-then-write across all stores through one shared lock.
 */
package AB

import android.content.SharedPreferences
import java.security.SecureRandom
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.Serializable

/** A bundled resource a runtime request may fetch, with its size and lowercase hex SHA-256. */
class ResolverRuntimeResource(val requestUrl: String, val sizeBytes: Int, val sha256: String)

/** What a resolver script may reach: its provider, the hosts it trusts and its bundled runtime resources. */
class ResolverBundle(
    val providerIdentifier: String,
    val trustedHosts: List<String>,
    val runtimeResources: List<ResolverRuntimeResource>,
)

enum class ResolverPurpose { PLAYBACK, DOWNLOAD }

class ResolverProgressSession(val providerIdentifier: String, val purpose: ResolverPurpose)

/** A request as the script sends it. */
@Serializable
class ResolverRequest(
    val url: String,
    val method: String = "GET",
    val headers: Map<String, String> = emptyMap(),
    val body: String? = null,
    val bodyEncoding: String = "text",
    val responseEncoding: String = "text",
    val purpose: String = "",
    val allowUntrustedRedirect: Boolean = false,
    val timeoutMilliseconds: Long? = null,
)

/** A response as the script receives it. */
@Serializable
class ResolverBridgeResponse(
    val success: Boolean,
    val code: Int,
    val text: String,
    val url: String,
    val contentType: String,
    val headers: Map<String, String>,
    val bodyEncoding: String,
    val isNetworkError: Boolean,
    val error: String,
)

/**
 * One SecureRandom for the whole process. SecureRandom is thread-safe, so callers need no lock
 * around it.
 */
object ResolverBridgeSecurity {
    val secureRandom = SecureRandom()
}

/** One session lock for all resolver scripts; it has no owner, so any thread may unlock it. */
class ResolverSessionLocks {
    /**
     * The kotlinx Mutex is not reentrant. A coroutine that locks it twice without unlocking
     * suspends forever.
     */
    val mutex = Mutex()

    /**
     * Suspends until the lock is free. If the caller is cancelled while waiting, it throws and the
     * lock is not taken.
     */
    suspend fun lockInterruptibly() = mutex.lock()

    /**
     * Throws IllegalStateException when the mutex is not locked.
     */
    fun unlock() = mutex.unlock()

    companion object {
        // A single instance shared by every caller, so all scripts contend for the same lock.
        val shared = ResolverSessionLocks()
    }
}

fun interface ResolverValueReader {
    fun read(key: String): String?
}

fun interface ResolverValueWriter {
    fun write(key: String, value: String)
}

/** The values resolver scripts keep between runs, in the app's preferences. */
class ResolverPersistentValueStore(preferences: SharedPreferences) {
    /**
     * A missing key reads as null, which matches an expectedValue of null in compareAndSet.
     */
    val reader = ResolverValueReader { key -> preferences.getString(key, null) }
    /**
     * commit writes synchronously, so the value is stored before write returns, and it blocks the
     * calling thread until then.
     */
    val writer = ResolverValueWriter { key, value -> preferences.edit().putString(key, value).commit() }

    /**
     * The read and write happen under one lock shared by every store, so two callers cannot both
     * see the old value and both write. For example, with the key absent, compareAndSet(k, null,
     * "a") writes a and returns true. A following compareAndSet(k, null, "b") reads a and returns
     * false. Writes made through writer directly bypass this lock.
     */
    fun compareAndSet(key: String, expectedValue: String?, value: String): Boolean =
        synchronized(lock) {
            (reader.read(key) == expectedValue).also { if (it) writer.write(key, value) }
        }

    companion object {
        /**
         * Static, so it is one lock for all instances, even instances over different preferences.
         */
        val lock = Any()
    }
}
