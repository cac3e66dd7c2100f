/*
 * Builds the pieces of the app's HTTP stack, among them a 10 MiB disk cache for API responses.
 * ApiRequestInterceptor adds device and sequence headers only when knownHostCheck returns true,
 * and each header value comes from RequestSequence.next, which passes the number to provider
 * before it is sent. PlaybackRequestInterceptor fetches the application through ServiceLocator and
 * fails requests whose host its PlaybackAddressBlockRules match. The rules are a volatile list
 * that update replaces as a whole from JSON. The remaining types are pass-through listeners and
 * interceptors or holders for a shared client, a Cronet engine, connectivity callbacks and coil's
 * memory cache.
 */
package AB

import android.content.Context
import android.net.ConnectivityManager
import coil.memory.MemoryCache
import coil.request.ImageRequest
import com.community.newroom.MovieBoxApplication
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.chromium.net.CronetEngine

/** The API client's on-disk HTTP cache. */
fun HttpCache(directory: File): Cache = Cache(directory, 10L * 1024 * 1024)

/**
 * Both the OkHttp and the coil factory return the NONE listener, so no call or image events are
 * recorded.
 */
class ListenerFactory(val index: Int) : EventListener.Factory, coil.EventListener.Factory {
    override fun create(call: Call): EventListener = EventListener.NONE

    override fun create(request: ImageRequest): coil.EventListener = coil.EventListener.NONE

    companion object {
        @JvmField val DEFAULT = ListenerFactory(0)
    }
}

class ConfiguredInterceptor(val index: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}

/** Numbers the API requests; each number handed out is passed to provider, which keeps it. */
class RequestSequence {
    /**
     * Both lateinit properties must be assigned before next is called, or it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var provider: (Any?) -> Unit
    lateinit var counter: AtomicLong

    /**
     * incrementAndGet gives each caller a distinct number even under concurrency. A counter at 5
     * makes next return 6, and provider sees 6. The provider runs on each calling thread, so 7 may
     * reach it before 6.
     */
    fun next(): Long {
        val value = counter.incrementAndGet()
        provider(value)
        return value
    }

    companion object {
        const val KEY = "request_sequence"

        fun preferences(context: Context) = context.getSharedPreferences("moviebox_client_build", Context.MODE_PRIVATE)
    }
}

/** Adds the app's headers to requests for the known API hosts only. */
class ApiRequestInterceptor(
    val knownHostCheck: (String) -> Any?,
    val deviceId: String?,
    val sequence: RequestSequence,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // knownHostCheck returns Any?, so only a Boolean true counts. Null or any other value lets
        // the request through untouched and uses no sequence number.
        if (knownHostCheck(request.url.host) != true) {
            return chain.proceed(request)
        }
        return chain.proceed(
            request.newBuilder()
                .header("X-Device-Id", deviceId.orEmpty())
                .header("X-Request-Sequence", sequence.next().toString())
                .build()
        )
    }
}

/** Refuses playback requests to the addresses the block rules name. */
class PlaybackRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val host = chain.request().url.host
        // When no provider is registered, or it returns something other than the application
        // class, application is null and every host passes.
        val application = ServiceLocator.applicationProvider?.invoke() as? MovieBoxApplication
        if (application != null && application.blockRules.isBlocked(host)) {
            // In OkHttp an IOException from an interceptor fails the call like a network error:
            // execute throws it, and enqueue reports it to onFailure.
            throw IOException("Playback address $host is blocked")
        }
        return chain.proceed(chain.request())
    }
}

class PlaybackResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}

/** Blocked playback addresses, given as a JSON list of host names or IP addresses; a host's subdomains are blocked too. */
class PlaybackAddressBlockRules {
    @Volatile var blocked: List<String> = emptyList()

    /**
     * Text that is not a JSON list of strings makes the decode fail, which clears every earlier
     * rule. [" X.Y. ", ""] becomes ["x.y"].
     */
    fun update(rules: String) {
        blocked =
            runCatching { Json.decodeFromString(ListSerializer(String.serializer()), rules) }
                .getOrDefault(emptyList())
                .map { it.trim().trimEnd('.').lowercase() }
                .filter { it.isNotEmpty() }
    }

    fun isBlocked(host: String): Boolean {
        val name = host.lowercase()
        // The rule "x.y" blocks "x.y" and "cdn.x.y" but not "ax.y", because a suffix match needs
        // the leading dot.
        return blocked.any { name == it || name.endsWith(".$it") }
    }
}

class HttpClientHolder(val client: OkHttpClient)

object SharedHttpClient {
    @Volatile var client: HttpClientHolder? = null
}

object PlaybackTransport {
    val quicHosts: List<String> = emptyList()
    /**
     * The cached thread pool is created only on the first read of executor.value, and it adds
     * threads as demand grows.
     */
    val executor = lazy { Executors.newCachedThreadPool() }
}

class CronetCallFactory(val engine: CronetEngine, val executor: Executor)

class NetworkConnectivityObserver(val context: Context, val cache: Cache, val action: (Any?) -> Unit) {
    val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    val networkCallback = object : ConnectivityManager.NetworkCallback() {}
}

/** Coil's memory cache, sized by coil for the device. */
class ImageCacheFactory(val context: Context, val index: Int) : () -> MemoryCache? {
    /**
     * Every call builds a new cache, so sharing one cache requires invoking this only once.
     */
    override fun invoke(): MemoryCache? = MemoryCache.Builder(context).build()
}
