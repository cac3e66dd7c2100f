/*
 * Data types passed between the repository, a handoff session and the external player. The
 * serializable classes describe episodes, streams and subtitle tracks as they are loaded. The
 * mutable classes have a default for every field, so they can be built empty and filled one field
 * at a time when describing a session. ApiResult wraps a repository call that can fail.
 */
package shared

import kotlinx.serialization.Serializable

@Serializable
data class EpisodeInfo(val season: Int, val episode: Int, val title: String? = null, val durationSeconds: Long? = null)

/**
 * headers is null when a track has none of its own, whereas PlaybackStream defaults to an empty
 * map.
 */
@Serializable
data class SubtitleTrack(
    val id: String,
    val url: String,
    val language: String? = null,
    val label: String? = null,
    val source: String? = null,
    val headers: Map<String, String>? = null,
)

/**
 * Every field except url has a default, so a serialized stream needs to carry only its url to
 * decode.
 */
@Serializable
data class PlaybackStream(
    val url: String,
    val resolution: String = "",
    val format: String? = null,
    val isDefault: Boolean = false,
    val headers: Map<String, String> = emptyMap(),
    val subtitles: List<SubtitleTrack> = emptyList(),
)

/** The streams of one episode. */
@Serializable
data class EpisodeResolution(val subjectId: String, val season: Int, val episode: Int, val captions: List<PlaybackStream> = emptyList())

class QualityOption {
    var url: String = ""
    var headers: HashMap<String, String> = HashMap()
    var resolution: Int = 0
    var format: String? = null
}

class SubtitleTrackInfo {
    var id: String = ""
    var language: String? = null
    var label: String? = null
    var source: String? = null
    var isLocal: Boolean = false
}

class PlaylistItem {
    var key: String = ""
    var season: Int = 0
    var episode: Int = 0
    var title: String? = null
    var durationMs: Long = 0
}

class Playlist {
    var subjectId: String = ""
    var items: MutableList<PlaylistItem> = ArrayList()
    var currentIndex: Int = 0
}

class HandoffSessionInfo {
    var requestId: String = ""
    var token: String = ""
    var title: String = ""
    var season: Int = 0
    var episode: Int = 0
    var cover: String? = null
    var qualities: List<QualityOption> = emptyList()
    var subtitles: List<SubtitleTrackInfo> = emptyList()
    var selectedSubtitleId: String? = null
    var playlist: Playlist? = null
}

/**
 * Covariant in T: ApiFailure extends ApiResult<Nothing>, so one failure value fits any
 * ApiResult<T>. Because the class is sealed, a when over its two subclasses needs no else branch.
 */
sealed class ApiResult<out T>

class ApiSuccess<out T>(val data: T) : ApiResult<T>()

class ApiFailure(val error: Any?) : ApiResult<Nothing>()

interface MovieRepository {
    /** Null when the episode can't be resolved. */
    suspend fun resolveEpisode(subjectId: String, season: Int, episode: Int): EpisodeResolution?

    suspend fun loadSubjectPlaybackCaptions(season: Int, episode: Int, subjectId: String): ApiResult<List<SubtitleTrack>>

    /** Empty when there are none or they can't be loaded. */
    suspend fun loadEpisodes(subjectId: String): List<EpisodeInfo>
}
