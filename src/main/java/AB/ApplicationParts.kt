/*
 * Small application-level parts: index-keyed providers and actions over the application's
 * preferences, a run-once initializer, a rename-based file replacer, and holders for shared
 * services. The request sequence is read by ApplicationValues index 18 and written by
 * ApplicationActions index 6. Both go through RequestSequence.preferences and RequestSequence.KEY,
 * so they stay in step only while they use the same file and key.
 */
package AB

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.community.newroom.MovieBoxApplication
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/** Values the application hands out by index; an index no line shows the value of gives null. */
class ApplicationValues(val application: MovieBoxApplication, val index: Int) : () -> Any? {
    override fun invoke(): Any? =
        when (index) {
            // Each call opens the private api_host_preferences file and wraps it in a new
            // ApiHostPreferences.
            6 -> ApiHostPreferences(application.getSharedPreferences("api_host_preferences", Context.MODE_PRIVATE))
            // Each call builds a new, empty registry, so a caller that wants one shared registry
            // must keep the first.
            9 -> ApiHostRegistry()
            // The request sequence resumes from the last number handed out.
            18 -> RequestSequence.preferences(application).getLong(RequestSequence.KEY, 0L)
            else -> null
        }
}

/** Actions the application runs by index; an index no line shows the action of does nothing. */
class ApplicationActions(val application: MovieBoxApplication, val index: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (index == 6) {
            // Anything but a Long, null included, makes the cast throw. apply saves to disk in the
            // background, but the new value can be read at once.
            RequestSequence.preferences(application).edit().putLong(RequestSequence.KEY, value as Long).apply()
        }
    }
}

class ConstantProvider(val index: Int, val value: Any?) : () -> Any? {
    /**
     * Returns the constructor's value on every call; index plays no part, nor does context in
     * ContextualProvider below.
     */
    override fun invoke(): Any? = value
}

class ContextualProvider(val value: Any?, val index: Int, val context: Any?) : () -> Any? {
    override fun invoke(): Any? = value
}

object ServiceLocator {
    /**
     * Volatile so a provider set on one thread is seen by the others; each stays null until
     * assigned.
     */
    @Volatile var applicationProvider: (() -> Any?)? = null
    @Volatile var httpClientProvider: (() -> Any?)? = null
    @Volatile var dataSourceProvider: (() -> Any?)? = null
}

/** Runs its block once, on the first initialize(). */
class Initializer(val block: () -> Any?) {
    private val done = AtomicBoolean()

    fun initialize() {
        // The flag flips before block runs, so across threads only the first caller runs it. A
        // block that throws is never retried, and a concurrent caller returns before the block
        // finishes.
        if (done.compareAndSet(false, true)) {
            block()
        }
    }
}

class ImageDiskCachePreparation(val action: (Any?) -> Unit, preparation: () -> Any?) {
    /**
     * Wrapping does not run preparation; it runs at this Initializer's first initialize().
     */
    val initializer: Any = Initializer(preparation)
}

class ComponentHolder(val index: Int) {
    var source: Any? = null
    var primary: Any? = null
    var secondary: Any? = null
    var guard: Any? = null
    var derived: Any? = null
}

class StartupFlags(val index: Int)

class StartupActions(val index: Int) : () -> Any? {
    override fun invoke(): Any? = null
}

class DataGateway {
    var primary: Any? = null
    var secondary: Any? = null
    var tertiary: Any? = null
    var quaternary: Any? = null

    companion object {
        val fileReplacer = FileReplacer()
    }
}

class FileReplacer {
    /** Renames source over target, which the operating system does in one step. */
    fun replaceFileUsingOperatingSystem(source: File, target: File) {
        // renameTo signals failure by returning false, not by throwing, so the false becomes an
        // IOException naming the target.
        if (!source.renameTo(target)) {
            throw IOException("Cannot replace $target")
        }
    }
}

class ApplicationServices(val application: Application)

class ApplicationState(val application: Application)

class NetworkRequestAnalyticsReporter(val application: Application)

class ActivityLifecycleTracker(val context: Context, val scope: CoroutineScope) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

class AppContainer(
    val apiClient: ApiRepository,
    val repository: MovieCatalogRepository,
    val profilePreferences: ProfilePreferences,
    val displayPreferences: DisplayPreferences,
    val secondaryApiClient: ApiRepository,
    val novelLibraryStore: DataGateway,
    val historyPreferences: HistoryPreferences,
    val progressPreferences: ProgressPreferences,
    val killSwitch: ResolverKillSwitch,
    val devicePreferences: DevicePreferences,
    val documentPreferences: DocumentPreferences,
    val sessionPreferences: SessionPreferences,
)
