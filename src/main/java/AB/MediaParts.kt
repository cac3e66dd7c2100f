package AB

import android.content.Context
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import shared.ApiResult
import shared.EpisodeInfo
import shared.EpisodeResolution
import shared.MovieRepository
import shared.SubtitleTrack

/** The region header: the country of the default locale. */
class RegionContextProvider(val provider: () -> Any?, val json: Json, val deviceId: String?) {
    fun currentHeaderValue(): String = Locale.getDefault().country
}

class PlaybackEnvironments(val context: Context, val api: MovieBoxApi) {
    companion object {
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
)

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
    override suspend fun resolveEpisode(subjectId: String, season: Int, episode: Int): EpisodeResolution? =
        (api.fetchEpisodeStreams(subjectId, season, episode) as? shared.ApiSuccess)?.data

    override suspend fun loadSubjectPlaybackCaptions(season: Int, episode: Int, subjectId: String): ApiResult<List<SubtitleTrack>> =
        api.fetchSubjectCaptions(subjectId, season, episode)

    override suspend fun loadEpisodes(subjectId: String): List<EpisodeInfo> =
        (api.fetchEpisodes(subjectId) as? shared.ApiSuccess)?.data ?: emptyList()
}
