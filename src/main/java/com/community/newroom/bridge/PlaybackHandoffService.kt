/*
 * A bound Android service that hands playback to a client app: it looks up a handoff session in a
 * shared registry, resolves the requested episode, gathers subtitle captions and builds the
 * session info returned to the client. Per-client state sits in concurrent maps keyed by request
 * id, and releaseSession undoes it by unlinking the death recipient, revoking granted URIs and
 * dropping cached entries. Local subtitle files reach the client as FileProvider content URIs with
 * read permission granted to the client package. Repository and loader work runs on the IO
 * dispatcher, often through runBlocking, which blocks the calling thread until it finishes.
 */
package com.community.newroom.bridge

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.os.RemoteException

import androidx.core.content.FileProvider

import com.community.newroom.MovieBoxApplication

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

import shared.ApiFailure
import shared.ApiSuccess
import shared.ClientConnection
import shared.EpisodeInfo
import shared.EpisodeResolution
import shared.HandoffBinder
import shared.HandoffSession
import shared.HandoffSessionInfo
import shared.HandoffSessionRegistry
import shared.MovieRepository
import shared.PlaybackStream
import shared.Playlist
import shared.PlaylistItem
import shared.QualityOption
import shared.SubtitleLoaded
import shared.SubtitleLoader
import shared.SubtitleTrack
import shared.SubtitleTrackInfo
import shared.clientPackageName
import shared.episodeKey
import shared.sessionKey

import java.io.File
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

class PlaybackHandoffService : Service() {

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; onDestroy cancels the
     * whole scope.
     */
    val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val client by lazy { (applicationContext as MovieBoxApplication).appContainer().apiClient }
    val subtitleLoader by lazy { SubtitleLoader(applicationContext) }
    /**
     * Unlike the lazy fields above, this getter reads the application container again on every
     * access.
     */
    val repository: MovieRepository
        get() = (applicationContext as MovieBoxApplication).appContainer().repository

    /**
     * Keyed by request id; each connection carries the client callback, its death recipient and
     * the content URIs granted to it.
     */
    val sessions = ConcurrentHashMap<String, ClientConnection>()
    /**
     * These three caches use keys that begin with the request id and a newline, which is what lets
     * releaseSession drop one client's entries by prefix.
     */
    val episodeCache = ConcurrentHashMap<String, List<EpisodeInfo>>()
    val selectedTrackIds = ConcurrentHashMap<String, String>()
    val subtitleTracks = ConcurrentHashMap<String, List<SubtitleTrack>>()

    val binder = HandoffBinder(this)

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        // The keys are copied into a list first because releaseSession removes entries from this
        // map while the loop runs.
        sessions.keys.toList().forEach { releaseSession(it) }
        scope.cancel()
        super.onDestroy()
    }

    fun notifyClient(
        connection: ClientConnection,
        event: String,
        source: String,
        message: String,
        uri: Uri,
    ) {
        // Any failure in the callback, such as a dead client process, is swallowed so that
        // notifying cannot break the caller.
        runCatching { connection.client.onEvent(event, source, message, uri.toString()) }
    }

    /**
     * A null id and an unregistered id both end in RemoteException.
     */
    fun findSession(requestId: String?): HandoffSession {
        return requestId
            ?.let { HandoffSessionRegistry.sessions[it] }
            ?: throw RemoteException("No active handoff session for requestId=$requestId")
    }

    fun releaseSession(requestId: String?) {
        requestId ?: return
        // An unknown or already released id returns here, so releasing twice does nothing.
        val connection = sessions.remove(requestId) ?: return

        runCatching { connection.client.asBinder().unlinkToDeath(connection.deathRecipient, 0) }

        connection.grantedUris.forEach { uri ->
            runCatching { revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        }
        connection.grantedUris.clear()

        // Cache keys start with the request id followed by a newline.
        val prefix = connection.requestId + "\n"
        // For request id "abc" the prefix is "abc\n", so keys for "abcd" are left alone.
        episodeCache.keys
            .filter { it.startsWith(prefix) }
            .forEach { episodeCache.remove(it) }
        selectedTrackIds.keys
            .filter { it.startsWith(prefix) }
            .forEach { selectedTrackIds.remove(it) }
        subtitleTracks.keys
            .filter { it.startsWith(prefix) }
            .forEach { subtitleTracks.remove(it) }
    }

    fun resolveEpisode(session: HandoffSession, season: Int, episode: Int): EpisodeResolution {
        val stream = session.initialStream
        // With an initial stream for season 1 episode 3, a request for s1e3 wraps that stream
        // without a network call, and a request for s1e4 goes to the repository; the fast path
        // puts the session title into subjectId.
        return if (stream != null && season == session.season && episode == session.episode) {
            EpisodeResolution(
                subjectId = session.title,
                season = season,
                episode = episode,
                captions = listOf(stream),
            )
        } else {
            val resolved = runBlocking(Dispatchers.IO) {
                repository.resolveEpisode(session.subjectId, season, episode)
            }
            // A null result and a result with no captions are treated alike, so the caller gets an
            // exception rather than an empty resolution.
            if (resolved == null || resolved.captions.isEmpty()) {
                throw RemoteException(
                    "Transient resolve failure for ${session.subjectId} s${season} e${episode}"
                )
            }
            resolved
        }
    }

    suspend fun fetchCaptions(
        session: HandoffSession,
        resolution: EpisodeResolution,
    ): List<*> {
        // Subtitles attached to the resolved streams win; the repository is asked only when none
        // are attached.
        val fromResolve = resolution.captions.flatMap { it.subtitles }
        if (fromResolve.isNotEmpty()) {
            return fromResolve
        }
        // A failed load yields an empty list, so session info is still built, just without
        // subtitles.
        return when (
            val result = repository.loadSubjectPlaybackCaptions(
                resolution.season,
                resolution.episode,
                session.subjectId,
            )
        ) {
            is ApiSuccess<*> -> result.data as List<*>
            is ApiFailure -> emptyList<Any>()
        }
    }

    suspend fun prepareSubtitleUri(
        session: HandoffSession,
        track: SubtitleTrack,
        connection: ClientConnection,
    ): Uri? {
        val headers = track.headers ?: emptyMap()
        val result = subtitleLoader.loadSubtitle(session.subjectId, track, false, headers)
        val loaded = result as? SubtitleLoaded ?: return null
        val url = loaded.subtitle.url
        // file: URIs and scheme-less paths become files; any other scheme, or a string URI cannot
        // parse, returns null.
        val file = runCatching {
            val uri = URI(url)
            if (uri.scheme == "file") {
                File(uri)
            } else if (uri.scheme == null) {
                File(url)
            } else {
                null
            }
        }.getOrNull() ?: return null
        // The authority must match a provider declared for this package; a file outside its
        // configured paths makes getUriForFile throw, which ends in null here.
        val contentUri = runCatching {
            FileProvider.getUriForFile(applicationContext, "$packageName.subtitlefileprovider", file)
        }.getOrNull() ?: return null

        var grantee: String? = null
        // Read access is granted only while the session is still registered.
        if (HandoffSessionRegistry.sessions[session.requestId] != null) {
            grantee = clientPackageName(applicationContext)
        }
        if (grantee != null) {
            grantUriPermission(grantee, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The URI is recorded even when no grant was made, and releaseSession revokes everything
        // in this set.
        connection.grantedUris.add(contentUri)
        return contentUri
    }

    companion object {
        const val ZERO_INDEX = 0

        /**
         * The default stream, or the first if none is default, goes first with resolution 0; the
         * others take the digits of their resolution text, so "1080p" gives 1080 and "HD" gives 0.
         */
        fun buildSubtitleTracks(streams: List<PlaybackStream>): ArrayList<QualityOption> {
            if (streams.isEmpty()) return ArrayList()

            val tracks = ArrayList<QualityOption>()
            val opensubs = streams.firstOrNull { it.isDefault } ?: streams.first()

            QualityOption().apply {
                this.url = opensubs.url
                this.headers = HashMap(opensubs.headers)
                this.resolution = 0
                this.format = opensubs.format
                tracks.add(this)
            }

            // The identity check drops only that exact object, so an equal copy of it stays in the
            // list.
            val others = streams.filter { it !== opensubs }
            others.forEach { caption ->
                val digitsOnly = caption.resolution.filter { it.isDigit() }
                val sequence = digitsOnly.toIntOrNull() ?: 0
                QualityOption().apply {
                    this.url = caption.url
                    this.headers = HashMap(caption.headers)
                    this.resolution = sequence
                    this.format = caption.format
                    tracks.add(this)
                }
            }
            return tracks
        }

        /**
         * Durations are seconds times 1000, with a missing value read as 0; currentIndex points at
         * the session's episode, or at 0 if it is absent.
         */
        fun buildPlaylist(session: HandoffSession, list: List<EpisodeInfo>): Playlist {
            return Playlist().apply {
                subjectId = session.subjectId
                items = list.mapIndexed { _, episode: EpisodeInfo ->
                    PlaylistItem().apply {
                        key = episodeKey(episode.season, episode.episode)
                        season = episode.season
                        this.episode = episode.episode
                        title = episode.title
                        durationMs = (episode.durationSeconds ?: 0L) * 1000L
                    }
                }.toMutableList()
                val idx = list.indexOfFirst { it.season == session.season && it.episode == session.episode }
                currentIndex = if (idx >= 0) idx else ZERO_INDEX
            }
        }
    }

    fun buildSessionInfo(
        session: HandoffSession,
        token: String,
        resolution: EpisodeResolution,
        includePlaylist: Boolean,
        episodes: List<EpisodeInfo>,
    ): HandoffSessionInfo {
        val info = HandoffSessionInfo().apply {
            requestId = session.requestId
            this.token = token
            // A blank session title falls back to the resolution's subjectId.
            this.title = session.title.takeIf { _ ->
                session.title.isNotBlank()
            } ?: resolution.subjectId

            season = resolution.season
            episode = resolution.episode
            cover = session.cover
            qualities = buildSubtitleTracks(resolution.captions)
        }

        val convertedTracks = runBlocking(Dispatchers.IO) {
            subtitleLoader.buildTracks(session.subjectId, fetchCaptions(session, resolution))
        }
        // The converted tracks are cached per season, episode and request id.
        subtitleTracks[sessionKey(resolution.season, resolution.episode, session.requestId)] = convertedTracks

        val seen = HashSet<String>()
        val selected = ArrayList<SubtitleTrackInfo>()
        for (track in convertedTracks) {
            // Tracks are deduplicated by id, and the first occurrence wins.
            if (!seen.add(track.id)) continue

            selected.add(
                SubtitleTrackInfo().apply {
                    id = track.id
                    language = track.language
                    label = track.label
                    source = track.source
                    isLocal = track.url.startsWith("file:", ignoreCase = true)
                },
            )
        }
        info.subtitles = selected

        // A stored choice for this episode wins; otherwise the first track whose language equals
        // the preferred language is used; otherwise no track is selected.
        val selectedTrackId =
            selectedTrackIds[sessionKey(resolution.season, resolution.episode, session.requestId)]
                ?: session.preferredSubtitleLanguage?.let { fallbackKey ->
                    convertedTracks.firstOrNull { it.language == fallbackKey }?.id
                }
        info.selectedSubtitleId = selectedTrackId
        // A playlist is built only when the caller asks for one and the session is a series.
        info.playlist = if (includePlaylist && session.isSeries) {
            buildPlaylist(session, episodes)
        } else {
            null
        }
        return info
    }

    /**
     * Episodes already on the session are returned as they are; a non-series yields an empty list.
     * A non-empty fetch is written back to the registry as an updated copy so later lookups reuse
     * it; an empty fetch is not stored, so the next call fetches again.
     */
    fun ensureEpisodes(session: HandoffSession): List<EpisodeInfo> =
        session.episodes.ifEmpty {
            if (!session.isSeries) emptyList()
            else {
                val fetched = runBlocking(Dispatchers.IO) {
                    repository.loadEpisodes(session.subjectId)
                }
                if (fetched.isNotEmpty()) {
                    val updated = session.copy(episodes = fetched)
                    if (updated.requestId.isNotBlank()) {
                        HandoffSessionRegistry.sessions[updated.requestId] = updated
                    }
                }
                fetched
            }
        }
}
