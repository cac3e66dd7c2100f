/*
 * Robolectric tests for the binder through which the handoff service serves sessions to an
 * external player. Each test puts sessions straight into the process-wide HandoffSessionRegistry,
 * serves subject documents from a local API server and calls the binder as the player would. setUp
 * points the application at that server and binds; tearDown clears the registry because it
 * outlives each test. The fake client's binder records death links, so tests can check which
 * sessions are linked and fire binderDied by hand. Events sent to the client land in a blocking
 * queue as lists of event, source, message and URI.
 */
package com.community.newroom.bridge

import AB.ApiServer
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import com.community.newroom.MovieBoxApplication
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import shared.EpisodeInfo
import shared.HandoffBinder
import shared.HandoffClient
import shared.HandoffSession
import shared.HandoffSessionRegistry
import shared.PlaybackStream
import shared.SubtitleTrack

@RunWith(RobolectricTestRunner::class)
class PlaybackHandoffServiceTest {
    private val app = RuntimeEnvironment.getApplication() as MovieBoxApplication
    private val server = ApiServer()
    private val controller = Robolectric.buildService(PlaybackHandoffService::class.java)
    private val service get() = controller.get()
    private lateinit var binder: HandoffBinder
    private val events = LinkedBlockingQueue<List<String>>()
    /**
     * Death recipients currently linked on the fake client's binder, in link order.
     */
    private val links = ArrayList<IBinder.DeathRecipient>()

    /** The external player's callback; its binder records death links. */
    private val client = object : HandoffClient {
        // When set, every callback throws DeadObjectException, as from a player whose process has
        // died.
        var failing = false
        val remote = object : Binder() {
            override fun linkToDeath(recipient: IBinder.DeathRecipient, flags: Int) { links += recipient }
            override fun unlinkToDeath(recipient: IBinder.DeathRecipient, flags: Int) = links.remove(recipient)
        }
        override fun asBinder() = remote
        override fun onEvent(event: String, source: String, message: String, uri: String) {
            if (failing) throw DeadObjectException()
            events.put(listOf(event, source, message, uri))
        }
    }

    @Before
    fun setUp() {
        // commit writes synchronously, so onCreate already sees the server as the API host.
        app.apiHostPreferences().preferences.edit().putString("last_winner", server.url()).commit()
        app.onCreate()
        // create() runs the service's onCreate before onBind is called by hand.
        binder = controller.create().get().onBind(Intent(app, PlaybackHandoffService::class.java)) as HandoffBinder
    }

    @After
    fun tearDown() {
        server.close()
        HandoffSessionRegistry.sessions.clear()
    }

    /**
     * Documents are keyed by path under subject s1, the subject every session here uses.
     */
    private fun serve(path: String, document: String) { server.subjectDocuments["/subject/s1/$path"] = document }

    private fun register(session: HandoffSession) { HandoffSessionRegistry.sessions[session.requestId] = session }

    @Test
    fun sessionInfoForARegisteredSession() {
        val episodes = listOf(EpisodeInfo(1, 1, "One", 95), EpisodeInfo(1, 2, "Two"))
        // A series session on S1E2 with an initial stream and a preferred subtitle language of fr.
        register(HandoffSession("r1", "s1", "Title", "cover.jpg", 1, 2, true, episodes, PlaybackStream("v.m3u8", "720P"), "fr"))
        // The third caption repeats the id en and is dropped. The FILE: URL makes fr count as
        // local.
        serve("captions/1/2", """[{"id":"en","url":"http://x/en.srt","language":"en"},{"id":"fr","url":"FILE:/x/fr.srt","language":"fr"},{"id":"en","url":"http://x/2.srt"}]""")
        val first = binder.sessionInfo("r1", "tok", 1, 2, true)
        assertEquals(listOf("r1", "tok", "Title", "cover.jpg"), listOf(first.requestId, first.token, first.title, first.cover))
        // The initial stream's 720P gives resolution 0.
        assertEquals(listOf("v.m3u8" to 0), first.qualities.map { it.url to it.resolution })
        assertEquals(listOf("en" to false, "fr" to true), first.subtitles.map { it.id to it.isLocal })
        // fr is selected because it matches the session's language.
        assertEquals("fr", first.selectedSubtitleId)
        // Episode durations are in seconds: 95 becomes 95_000 ms, and a missing one becomes 0.
        assertEquals(listOf("S1E1" to 95_000L, "S1E2" to 0L), first.playlist!!.items.map { it.key to it.durationMs })
        // Episode 2 of season 1 is index 1 in the playlist.
        assertEquals(1, first.playlist!!.currentIndex)

        serve("play/1/1", """{"subjectId":"Resolved","season":1,"episode":1,"captions":[{"url":"a","resolution":"480p"},
            {"url":"b","resolution":"1080P","isDefault":true,"subtitles":[{"id":"de","url":"u"},{"id":"fr","url":"u","language":"fr"}]},{"url":"c","resolution":"auto"}]}""")
        // A track selected before the episode is asked for becomes its selected id there.
        binder.selectSubtitle("r1", 1, 1, "de")
        val other = binder.sessionInfo("r1", "t", 1, 1, false)
        // The session's title is kept over the document's subjectId.
        assertEquals("Title", other.title)
        // The default stream leads, then the rest in document order. 480p gives 480, while 1080P
        // and auto give 0.
        assertEquals(listOf("b" to 0, "a" to 480, "c" to 0), other.qualities.map { it.url to it.resolution })
        assertEquals(listOf("de", "fr"), other.subtitles.map { it.id })
        assertEquals("de", other.selectedSubtitleId)
        // Passing false as the last argument returns no playlist.
        assertNull(other.playlist)

        serve("play/2/1", """{"subjectId":" ","season":2,"episode":1,"captions":[{"url":"z"}]}""")
        // With no subtitles in the captions, nothing is selected.
        val blank = binder.sessionInfo("r1", "t", 2, 1, false)
        assertEquals("Title", blank.title)
        assertEquals(0, blank.subtitles.size)
        assertNull(blank.selectedSubtitleId)
    }

    @Test
    fun otherEpisodesAndTheEpisodeList() {
        // A series session with no initial stream must fetch episode 1 from the server.
        register(HandoffSession("r1", "s1", "T", season = 1, episode = 1, isSeries = true))
        // With no document yet, the call fails with RemoteException.
        assertThrows(RemoteException::class.java) { binder.sessionInfo("r1", "t", 1, 1, true) }
        serve("play/1/1", """{"subjectId":"s1","season":1,"episode":1}""")
        // A document without captions also fails.
        assertThrows(RemoteException::class.java) { binder.sessionInfo("r1", "t", 1, 1, true) }
        serve("play/1/1", """{"subjectId":"s1","season":1,"episode":1,"captions":[{"url":"u"}]}""")
        fun playlistSize() = binder.sessionInfo("r1", "t", 1, 1, true).playlist!!.items.size
        // With no episode list served, the playlist is empty.
        assertEquals(0, playlistSize())
        serve("episodes", """[{"season":1,"episode":1}]""")
        // A movie session gets no episodes from ensureEpisodes even though the list is now served.
        assertEquals(0, service.ensureEpisodes(HandoffSession("m1", "s1", "Movie")).size)
        // The series session now picks up the one served episode.
        assertEquals(1, playlistSize())
        // After every document is removed and only the play document is served again, the playlist
        // still has its episode. The list is kept on the registry's session rather than fetched
        // again.
        server.subjectDocuments.clear()
        serve("play/1/1", """{"subjectId":"s1","season":1,"episode":1,"captions":[{"url":"u"}]}""")
        assertEquals(1, playlistSize())
        assertEquals(1, HandoffSessionRegistry.sessions["r1"]!!.episodes.size)
    }

    @Test
    fun preparedSubtitleIsSharedThroughTheProvider() {
        // FileProvider keeps its roots across tests, and each test has its own data folder: one test makes the URIs.
        val outside = File.createTempFile("outside", ".srt").toURI().toString()
        // The tracks are one served over HTTP, the temporary file and a content URI; only the
        // first can be prepared.
        val tracks = listOf(SubtitleTrack("en", server.url() + "/subject/s1/en.srt"), SubtitleTrack("out", outside), SubtitleTrack("web", "content://x/y"))
        register(HandoffSession("r1", "s1", "T", season = 1, episode = 1, initialStream = PlaybackStream("v", subtitles = tracks)))
        serve("en.srt", "1\n00:00:01,000 --> 00:00:02,000\nHi\n")
        binder.attach("r1", client)
        binder.sessionInfo("r1", "t", 1, 1, false)
        binder.prepareSubtitle("r1", 1, 1, "en")
        // Events arrive asynchronously, so the poll waits up to five seconds.
        val (_, source, message, uri) = events.poll(5, TimeUnit.SECONDS)!!
        assertEquals(listOf("en", "ready"), listOf(source, message))
        assertTrue(cached(uri).readText().endsWith("Hi\n"))
        // The URI has the provider authority, a subtitles root, the subject, the track id and 64
        // hex digits.
        assertTrue(uri.matches(Regex("content://com.community.newroom.subtitlefileprovider/subtitles/subtitles/s1/en-\\p{XDigit}{64}")))
        val connection = service.sessions["r1"]!!
        // The connection records each URI it grants; release empties that set, as
        // releaseDeathAndDestroy checks.
        assertEquals(setOf(Uri.parse(uri)), connection.grantedUris)
        // Once prepared, the same track reports isLocal.
        assertTrue(binder.sessionInfo("r1", "t", 1, 1, false).subtitles[0].isLocal)
        for (id in listOf("out", "web")) {
            binder.prepareSubtitle("r1", 1, 1, id)
            // Both failures report the event subtitle, the track id, failed and an empty URI.
            assertEquals(listOf("subtitle", id, "failed", ""), events.poll(5, TimeUnit.SECONDS))
        }

        // Taking the session out of the registry shows that prepareSubtitleUri works from the
        // session and connection passed in.
        val session = HandoffSessionRegistry.sessions.remove("r1")!!
        val local = File(app.cacheDir, "ungranted.srt").apply { writeText("x") }
        // A plain path to a file in the app's cache directory is still granted a URI.
        val ungranted = runBlocking { service.prepareSubtitleUri(session, SubtitleTrack("l", local.path), connection) }
        assertTrue(ungranted!! in connection.grantedUris)

        // Track ids are unique within one episode's captions only: another episode's "es-1" is its own file.
        register(HandoffSession("r2", "s1", "T", season = 2, episode = 3, isSeries = true))
        binder.attach("r2", client)
        // Serves a subtitle file and an episode whose only track is es-1, checks the track is not
        // yet local, prepares it and returns the URI from the event.
        fun prepare(episode: Int, file: String, text: String): String {
            serve("$file.srt", text)
            serve("play/2/$episode", """{"subjectId":"s1","season":2,"episode":$episode,"captions":[{"url":"v","subtitles":[{"id":"es-1","url":"${server.url()}/subject/s1/$file.srt"}]}]}""")
            assertFalse(binder.sessionInfo("r2", "t", 2, episode, false).subtitles.single().isLocal)
            binder.prepareSubtitle("r2", 2, episode, "es-1")
            return events.poll(5, TimeUnit.SECONDS)!![3]
        }
        val third = prepare(3, "es", "Hola")
        val sixth = prepare(6, "es-e6", "Adios")
        // Each episode's es-1 is cached as a separate file with its own text.
        assertEquals(listOf("Hola", "Adios"), listOf(cached(third).readText(), cached(sixth).readText()))
        val requests = server.requestHeaders.size
        // Preparing episode 3's track again returns the same URI without any new request to the
        // server.
        binder.prepareSubtitle("r2", 2, 3, "es-1")
        assertEquals(third, events.poll(5, TimeUnit.SECONDS)!![3])
        assertEquals(requests, server.requestHeaders.size)
    }

    /** The cached copy behind a content URI that the provider gave. */
    private fun cached(uri: String) = File(app.cacheDir, Uri.parse(uri).path!!.removePrefix("/subtitles/"))

    /**
     * Unknown or null request ids are refused with RemoteException, and a dead client must not
     * make notifyClient throw.
     */
    @Test
    fun unknownRequestIdsAndFailingClients() {
        assertThrows(RemoteException::class.java) { binder.attach(null, client) }
        assertThrows(RemoteException::class.java) { binder.sessionInfo("nope", "t", 1, 1, false) }
        register(HandoffSession("r1", "s1", "T"))
        binder.attach("r1", client)
        client.failing = true
        // Passes only if the DeadObjectException from the client is not rethrown.
        service.notifyClient(service.sessions["r1"]!!, "subtitle", "en", "ready", Uri.EMPTY)
    }

    @Test
    fun releaseDeathAndDestroy() {
        // a is a prefix of ab, so releasing a must remove only the exact id.
        for (id in listOf("a", "ab")) {
            register(HandoffSession(id, "s1", "T"))
            binder.attach(id, client)
            // Each session also gets a selected track for S1E1.
            binder.selectSubtitle(id, 1, 1, "en")
        }
        val a = service.sessions["a"]!!
        // A granted URI that release must revoke and forget.
        a.grantedUris += Uri.parse("content://com.community.newroom.subtitlefileprovider/subtitles/x")
        binder.release("a")
        // A second release of the same id changes nothing.
        binder.release("a")
        assertEquals(setOf("ab"), service.sessions.keys)
        // Selected-track keys are the request id, a newline and the episode key.
        assertEquals(setOf("ab\nS1E1"), service.selectedTrackIds.keys)
        assertTrue(a.grantedUris.isEmpty())
        // a's death link was removed, so only ab's recipient remains.
        assertEquals(listOf(service.sessions["ab"]!!.deathRecipient), links)

        // The player's death drops every session and its selections.
        links[0].binderDied()
        assertTrue(service.sessions.isEmpty() && service.selectedTrackIds.isEmpty())

        binder.attach("a", client)
        // Destroy drops the re-attached session, unlinks it and cancels the service scope.
        controller.destroy()
        assertTrue(service.sessions.isEmpty() && links.isEmpty())
        assertFalse(service.scope.isActive)
    }
}
