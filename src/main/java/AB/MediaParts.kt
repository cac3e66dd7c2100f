/*
 * Links media resolution and catalog access. MediaResolver loads a named script from the kill
 * switch into a WebView and talks to it through a ResolverJavascriptBridge. The bridge holds the
 * resolver's lazily built value store and its two quality repositories, and it sends JavaScript
 * back by posting evaluateJavascript to the main thread. MovieCatalogRepository adapts MovieBoxApi
 * results to MovieRepository: an episode resolution becomes null on failure and an episode list
 * becomes empty, while captions keep the full ApiResult. The other classes only carry their
 * constructor values.
 */
package AB

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import com.community.newroom.data.resolver.ResolverJavascriptBridge
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import shared.ApiResult
import shared.EpisodeInfo
import shared.EpisodeResolution
import shared.MovieRepository
import shared.SubtitleTrack

/** The region header: the country of the default locale. */
class RegionContextProvider(val provider: () -> Any?, val json: Json, val deviceId: String?) {
    /**
     * The country code of the JVM default locale, read on every call, so a locale change shows in
     * the next header. It is empty when the locale has no country.
     */
    fun currentHeaderValue(): String = Locale.getDefault().country
}

class PlaybackEnvironments(val context: Context, val api: MovieBoxApi) {
    companion object {
        /**
         * Equivalent to calling the constructor directly.
         */
        fun create(context: Context, api: MovieBoxApi) = PlaybackEnvironments(context, api)
    }
}

class PlaybackHttpProvider(val provider: () -> Any?)

class PlaybackDataSourceFactory(val client: HttpClientHolder, val value: () -> Any?, val selectionReporter: (Any?) -> Any?)

object PlaybackSelectionReporter

class MediaResolver(
    val context: Context,
    val killSwitch: ResolverKillSwitch,
    val api: MovieBoxApi,
    val httpProvider: PlaybackHttpProvider,
    val documentPreferences: DocumentPreferences,
    val devicePreferences: DevicePreferences,
    val headerProvider: () -> Any?,
    val environment: PlaybackEnvironments,
) {
    /**
     * Lenient parser handed to the bridge. Extra keys in incoming JSON are skipped instead of
     * raising a SerializationException.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * A getter, not a stored value. Each use reads SharedHttpClient.client again and throws
     * NullPointerException if that is null at that moment.
     */
    private val client get() = SharedHttpClient.client!!.client
    /**
     * A handler on the main looper, so JavaScript posted from any bridge thread is evaluated on
     * the thread WebView requires.
     */
    private val mainThread = Handler(Looper.getMainLooper())
    /**
     * Lazy, so the private preferences file resolver_values is opened only on the first resolve.
     * Every later resolve of this instance reuses the same store.
     */
    private val valueStore by lazy { ResolverPersistentValueStore(context.getSharedPreferences("resolver_values", Context.MODE_PRIVATE)) }
    /**
     * Built on first use with whatever client the getter answers then, and kept for all later
     * resolves; the download repository below works the same way.
     */
    private val serverQualityRepository by lazy { ServerQualityRepository(client) }
    private val downloadQualityRepository by lazy { ResolverDownloadQualityRepository(client) }

    /**
     * Runs the kill switch's script [scriptName] in [webView] (call on the main thread), with a bridge
     * named [BRIDGE_NAME] to the app; partial results go to [onPartialResult]. Answers the script's
     * result once the results it recorded are kept; the bridge stops with the run.
     */
    suspend fun resolve(
        webView: WebView,
        bundle: ResolverBundle,
        purpose: ResolverPurpose,
        scriptName: String,
        onPartialResult: (String) -> Unit,
    ): String {
        // Throws IllegalArgumentException before the WebView is touched if the kill switch holds
        // no script under scriptName.
        val script = requireNotNull(killSwitch.scripts.get()[scriptName]) { "Resolver script $scriptName is not loaded" }
        // Passed to the bridge. Nothing else in resolve completes it, so the script's result can
        // only arrive through the bridge.
        val completion = CompletableDeferred<String>()
        // The last argument is how the bridge runs JavaScript in the page. Every call is posted to
        // the main thread, so the bridge may call it from any thread.
        val bridge =
            ResolverJavascriptBridge(
                bundle,
                ResolverCapabilityRemoteDataSource(client, bundle.trustedHosts),
                null,
                null,
                valueStore,
                serverQualityRepository,
                downloadQualityRepository,
                purpose,
                json,
                completion,
                ResolverProgressSession(bundle.providerIdentifier, purpose),
                onPartialResult,
                { javascript -> mainThread.post { webView.evaluateJavascript(javascript, null) } },
            )
        // The script cannot run without JavaScript. resolve never turns it back off, so the
        // setting stays on for later pages in this WebView.
        webView.settings.javaScriptEnabled = true
        // Registered before the page loads, because WebView exposes an interface only to pages
        // loaded after it is added. The script can then use the bridge from its first statement.
        webView.addJavascriptInterface(bridge, BRIDGE_NAME)
        // NO_WRAP keeps the Base64 text on one line, so the data URL inside the script tag has no
        // line breaks.
        val source = Base64.encodeToString(script, Base64.NO_WRAP)
        // The HTML holds only a script tag with no base URL. The script bytes travel as a Base64
        // data URL, so they need no HTML escaping.
        webView.loadDataWithBaseURL(null, "<script src=\"data:text/javascript;base64,$source\"></script>", "text/html", "UTF-8", null)
        try {
            // The result is returned only after the bridge's tracked jobs finish, so values the
            // script recorded are stored before the caller continues. If the await throws,
            // including on cancellation, that wait is skipped.
            return completion.await().also { bridge.awaitTrackedJobs() }
        } finally {
            // Runs on every exit, whether a result came, an error was thrown or the caller was
            // cancelled, so the bridge never outlives the call.
            bridge.cancel()
        }
    }

    companion object {
        /**
         * The global name the script uses to reach the bridge object.
         */
        const val BRIDGE_NAME = "ResolverBridge"
    }
}

class ResolverUpdates(val scope: CoroutineScope, val killSwitch: ResolverKillSwitch, val resolver: MediaResolver)

class ResolverUpdateScheduler(val context: Context, val updates: ResolverUpdates) {
    fun start() {}
}

class CatalogIndexLoader(val index: Int, val store: ComponentHolder) : () -> Any? {
    override fun invoke(): Any? = null
}

class MovieCatalogRepository(
    val api: MovieBoxApi,
    val store: ComponentHolder,
    val resolverUpdates: ResolverUpdates,
    val mediaResolutionPolicies: () -> Any?,
    val fallbackApi: () -> Any?,
    val value: () -> Any?,
    val refreshTask: CatalogRefreshTask,
) : MovieRepository {
    /**
     * Only an ApiSuccess yields data. An ApiFailure, whether it carries an HTTP code or a caught
     * exception, becomes null, the same as a missing resolution.
     */
    override suspend fun resolveEpisode(subjectId: String, season: Int, episode: Int): EpisodeResolution? =
        (api.fetchEpisodeStreams(subjectId, season, episode) as? shared.ApiSuccess)?.data

    /**
     * Unlike the other two methods, a failure passes through as an ApiResult. The arguments are
     * reordered so that subjectId comes first, as the API call expects.
     */
    override suspend fun loadSubjectPlaybackCaptions(season: Int, episode: Int, subjectId: String): ApiResult<List<SubtitleTrack>> =
        api.fetchSubjectCaptions(subjectId, season, episode)

    /**
     * A failure yields an empty list, which looks the same as a series with no episodes.
     */
    override suspend fun loadEpisodes(subjectId: String): List<EpisodeInfo> =
        (api.fetchEpisodes(subjectId) as? shared.ApiSuccess)?.data ?: emptyList()
}
