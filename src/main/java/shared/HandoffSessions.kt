/*
 * Serves an external player that takes over playback of a handed-off title. HandoffBinder is the
 * player's entry point and forwards each call to PlaybackHandoffService. Apart from release, every
 * call first resolves a HandoffSession through service.findSession and then works only with that
 * session's own request id. Per-episode subtitle state in the service is keyed by sessionKey. An
 * attached client is kept as a ClientConnection whose DeathRecipient releases the session when the
 * client's process dies.
 */
package shared

import android.content.Context
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.RemoteException
import com.community.newroom.bridge.PlaybackHandoffService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.launch

/** A title handed to the external player, registered by the sending screen under its request id. */
data class HandoffSession(
    val requestId: String,
    val subjectId: String,
    val title: String,
    val cover: String? = null,
    val season: Int = 0,
    val episode: Int = 0,
    val isSeries: Boolean = false,
    val episodes: List<EpisodeInfo> = emptyList(),
    val initialStream: PlaybackStream? = null,
    val preferredSubtitleLanguage: String? = null,
)

object HandoffSessionRegistry {
    /**
     * Keyed by request id. A ConcurrentHashMap lets callers on different threads read and write it
     * without extra locking.
     */
    val sessions = ConcurrentHashMap<String, HandoffSession>()
}

/** The external player's callback. */
interface HandoffClient : IInterface {
    fun onEvent(event: String, source: String, message: String, uri: String)
}

/** An attached client; its death releases the session. */
class ClientConnection(
    val client: HandoffClient,
    val deathRecipient: IBinder.DeathRecipient,
    val requestId: String,
) {
    val grantedUris: MutableSet<Uri> = CopyOnWriteArraySet()
}

/** The package the subtitle URIs are granted to, when one is set in the handoff preferences. */
fun clientPackageName(context: Context): String? =
    context.getSharedPreferences("playback_handoff", Context.MODE_PRIVATE).getString("client_package", null)

/**
 * Season 2, episode 5 gives "S2E5"; the numbers are not padded.
 */
fun episodeKey(season: Int, episode: Int): String = "S${season}E$episode"

/** Starts with the request id and a newline, so that a session's entries can be dropped by prefix. */
fun sessionKey(season: Int, episode: Int, requestId: String): String = requestId + "\n" + episodeKey(season, episode)

/** What the external player calls. */
class HandoffBinder(val service: PlaybackHandoffService) : Binder() {
    fun attach(requestId: String?, client: HandoffClient) {
        val session = service.findSession(requestId)
        // Captures the resolved session's request id rather than the possibly null argument, so a
        // death releases exactly the session that was attached.
        val recipient = IBinder.DeathRecipient { service.releaseSession(session.requestId) }
        // Links before storing the connection. If the client's process has already died,
        // linkToDeath throws a RemoteException and nothing is stored.
        client.asBinder().linkToDeath(recipient, 0)
        // Stored under the resolved request id, the same key that prepareSubtitle uses to find the
        // connection.
        service.sessions[session.requestId] = ClientConnection(client, recipient, session.requestId)
    }

    fun sessionInfo(requestId: String?, token: String, season: Int, episode: Int, includePlaylist: Boolean): HandoffSessionInfo {
        val session = service.findSession(requestId)
        val resolution = service.resolveEpisode(session, season, episode)
        // Episodes are only fetched when the playlist is asked for; otherwise an empty list is
        // passed on.
        val episodes = if (includePlaylist) service.ensureEpisodes(session) else emptyList()
        return service.buildSessionInfo(session, token, resolution, includePlaylist, episodes)
    }

    /** A null track id clears the selection. */
    fun selectSubtitle(requestId: String?, season: Int, episode: Int, trackId: String?) {
        // Request id r with season 1, episode 3 gives the key "r\nS1E3". A null track id removes
        // that key instead of storing a value.
        val key = sessionKey(season, episode, service.findSession(requestId).requestId)
        if (trackId == null) service.selectedTrackIds.remove(key) else service.selectedTrackIds[key] = trackId
    }

    /** Sends the track's content URI (Uri.EMPTY when it can't be shared) through the client's onEvent. */
    fun prepareSubtitle(requestId: String?, season: Int, episode: Int, trackId: String) {
        val session = service.findSession(requestId)
        // Fails at once, before any background work starts, when no client has attached for this
        // session.
        val connection = service.sessions[session.requestId] ?: throw RemoteException("No client attached for requestId=$requestId")
        val track =
            service.subtitleTracks[sessionKey(season, episode, session.requestId)]?.firstOrNull { it.id == trackId }
                ?: throw RemoteException("Unknown subtitle $trackId")
        // URI preparation runs on service.scope, so this call returns before the client hears
        // anything. The client learns the outcome through notifyClient as "ready" or "failed".
        service.scope.launch {
            val uri = service.prepareSubtitleUri(session, track, connection)
            service.notifyClient(connection, "subtitle", track.id, if (uri != null) "ready" else "failed", uri ?: Uri.EMPTY)
        }
    }

    fun release(requestId: String?) = service.releaseSession(requestId)
}
