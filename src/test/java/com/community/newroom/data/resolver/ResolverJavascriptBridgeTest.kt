/*
 * Tests the JavaScript bridge that a running resolver script uses to make HTTP requests, take
 * session locks, keep persistent values, rank servers and return results. A loopback HTTP server
 * stands in for the network, and the resolver starts `test.js` in a WebView while the test class
 * is being built. Each bridge call reports back by evaluating `__resolverReceiveResponse` in that
 * WebView, and `answer` reads the last such call. Field order matters: the server must be running
 * before `url` is read, and `run` must register the interface before `bridge` looks it up.
 */
package com.community.newroom.data.resolver

import AB.MediaResolver
import AB.ResolverBundle
import AB.ResolverPurpose
import AB.ResolverRuntimeResource
import AB.ResolverSessionLocks
import android.os.Looper
import android.webkit.WebView
import com.community.newroom.MovieBoxApplication
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResolverJavascriptBridgeTest {
    private val app = RuntimeEnvironment.getApplication() as MovieBoxApplication
    private val paths = mutableListOf<String>()
    /**
     * Port 0 lets the OS pick a free port. Every request is logged in `paths` and answered with
     * "METHOD body", so a GET with no body returns exactly "GET ".
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            paths += path
            // The Location header uses "localhost", which is not among the bundle's hosts, so
            // following this redirect leaves the trusted host list.
            if (path == "/redirect") exchange.responseHeaders.add("Location", "http://localhost:${address.port}/echo")
            val body = "${exchange.requestMethod} ${exchange.requestBody.readBytes().decodeToString()}".toByteArray()
            // Only `/missing` (404) and `/redirect` (302) get special codes; every other path
            // answers 200.
            exchange.sendResponseHeaders(mapOf("/missing" to 404, "/redirect" to 302)[path] ?: 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}"
    /**
     * Hex SHA-256 of "GET ", the body the server sends for any plain GET, so a runtime resource
     * fetched with GET can pass its hash check.
     */
    private val sha = MessageDigest.getInstance("SHA-256").digest("GET ".toByteArray()).joinToString("") { "%02x".format(it) }
    private val bundle = ResolverBundle(
        "prov",
        listOf("127.0.0.1", "cdn.example"),
        listOf(ResolverRuntimeResource("$url/runtime", 4, sha), ResolverRuntimeResource("$url/short", 9, sha)),
    )
    private val webView = WebView(app)
    private val partials = mutableListOf<String>()
    private val resolver = app.appContainer().repository.resolverUpdates.resolver
    /**
     * On the test's main thread, `Main.immediate` runs this block at once until it first suspends,
     * so the script is installed and the bridge interface is added before `bridge` is read. The
     * deferred value is the final result string, and each partial result is added to `partials`.
     */
    private val run = CoroutineScope(Dispatchers.Main.immediate).async {
        resolver.killSwitch.scripts.set(mapOf("test.js" to "run()".toByteArray()))
        resolver.resolve(webView, bundle, ResolverPurpose.PLAYBACK, "test.js") { partials += it }
    }
    private val bridge = shadowOf(webView).getJavascriptInterface(MediaResolver.BRIDGE_NAME) as ResolverJavascriptBridge

    @After
    fun tearDown() {
        run.cancel()
        server.stop(0)
    }

    /**
     * Drains the main looper and then checks the condition, up to 500 times with 10 ms sleeps, and
     * fails if it never becomes true.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** The response the script receives under id. */
    private fun answer(id: String): JsonObject {
        val prefix = "globalThis.__resolverReceiveResponse(\"$id\","
        waitFor { shadowOf(webView).lastEvaluatedJavascript?.startsWith(prefix) == true }
        // The argument is a JSON string literal that holds JSON text, so it is decoded twice:
        // first to a String, then to an object.
        val text = shadowOf(webView).lastEvaluatedJavascript.removePrefix(prefix).removeSuffix(");")
        return Json.parseToJsonElement(Json.decodeFromString<String>(text)).jsonObject
    }

    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    /**
     * Waits for each answer before returning, so the next request cannot overwrite
     * `lastEvaluatedJavascript` first.
     */
    private fun request(id: String, json: String) = bridge.requestAsync(id, json).let { answer(id) }

    @Test
    fun requestsAreMadeAndAnswered() {
        val base64 = Base64.getUrlEncoder()
        // The request body and the expected echo "POST hi" are both URL-safe base64. The lowercase
        // "post" method still reaches the server as POST.
        val posted = request("1", """{"url":"$url/echo","method":"post","body":"${base64.encodeToString("hi".toByteArray())}","bodyEncoding":"base64","responseEncoding":"base64"}""")
        assertEquals(listOf("true", "200", base64.encodeToString("POST hi".toByteArray()), "base64"), listOf("success", "code", "text", "bodyEncoding").map { posted.text(it) })
        val missing = request("2", """{"url":"$url/missing"}""")
        assertEquals(listOf("false", "HTTP 404", "false"), listOf("success", "error", "isNetworkError").map { missing.text(it) })
        // Malformed request JSON is reported as a network error, not as a failed HTTP response.
        assertEquals("true", request("3", "{").text("isNetworkError"))
        assertEquals("Resolver request body encoding is not supported", request("4", """{"url":"$url/echo","bodyEncoding":"hex"}""").text("error"))
        assertEquals("Resolver runtime resource is not trusted", request("5", """{"url":"$url/other","purpose":"runtime"}""").text("error"))
        // The purpose is matched without regard to case, and `/runtime` is a listed resource whose
        // hash matches.
        assertEquals("GET ", request("6", """{"url":"$url/runtime","purpose":"RUNTIME"}""").text("text"))
        assertEquals("Resolver runtime resource integrity check failed", request("7", """{"url":"$url/short","purpose":"runtime"}""").text("error"))
        // Without permission, the redirect off the trusted hosts ends as a network error. With
        // `allowUntrustedRedirect`, the next request follows it to `/echo`.
        assertEquals("true", request("8", """{"url":"$url/redirect"}""").text("isNetworkError"))
        assertEquals("GET ", request("9", """{"url":"$url/redirect","allowUntrustedRedirect":true}""").text("text"))
        // Id "1" has already been answered. The final assertion checks that this reused id never
        // causes `/again` to be fetched.
        bridge.requestAsync("1", """{"url":"$url/again"}""")
        bridge.cronetRequestAsync("c", "{}")
        assertEquals("Cronet resolver capability is unavailable", answer("c").text("error"))
        bridge.browserRequestAsync("b", "{}")
        assertEquals("Browser request capability is unavailable", answer("b").text("error"))
        assertFalse("/again" in paths)
    }

    @Test
    fun sessionLockValuesAndRandomBytesStopWithTheBridge() {
        val lock = ResolverSessionLocks.shared.mutex
        bridge.acquireSessionLockAsync("s")
        waitFor { lock.isLocked }
        // A second acquire for the same id, followed by a single release, must still leave the
        // mutex free. The 200 ms sleep gives any late acquire time to take the lock.
        bridge.acquireSessionLockAsync("s")
        bridge.releaseSessionLock("s")
        waitFor { !lock.isLocked }
        Thread.sleep(200)
        assertFalse(lock.isLocked)

        bridge.writePersistentValue("k", "v1")
        assertEquals("v1", bridge.readPersistentValue("k"))
        assertFalse(bridge.compareAndSetPersistentValue("k", "v0", "x"))
        assertTrue(bridge.compareAndSetPersistentValue("k", "v1", "v2"))
        // Values are stored in the `resolver_values` SharedPreferences, so the compare-and-set
        // result can be checked there directly.
        assertEquals("v2", app.getSharedPreferences("resolver_values", 0).getString("k", null))

        assertEquals(32, Base64.getUrlDecoder().decode(bridge.secureRandomBytes(32)).size)
        // A count of 0 or 257 returns an empty string, while 32 returns 32 bytes encoded as
        // URL-safe base64.
        assertEquals(listOf("", ""), listOf(bridge.secureRandomBytes(0), bridge.secureRandomBytes(257)))

        // After `cancel`, writes are ignored, reads return null, compare-and-set fails, the stored
        // "v2" is kept, and new lock requests never take the mutex.
        bridge.cancel()
        bridge.writePersistentValue("k", "v3")
        assertNull(bridge.readPersistentValue("k"))
        assertFalse(bridge.compareAndSetPersistentValue("k", "v2", "v4"))
        assertEquals("v2", app.getSharedPreferences("resolver_values", 0).getString("k", null))
        bridge.acquireSessionLockAsync("t")
        Thread.sleep(200)
        assertFalse(lock.isLocked)
    }

    @Test
    fun serversAreRankedAndHostsAssessed() {
        // Server b's probe host, evil.test, is not in the bundle, so only a and c are ranked.
        // Neither port-1 address gives a usable result, so both come back unavailable.
        val servers = """[{"id":"a","probeUrl":"https://127.0.0.1:1/p"},{"id":"b","probeUrl":"https://evil.test/p","mediaUrl":"https://127.0.0.1/m"},
            {"id":"c","probeUrl":"http://127.0.0.1/p","mediaUrl":"https://127.0.0.1:1/m"}]"""
        fun rank(id: String, purpose: String) = bridge.rankServersAsync(id, "prov", servers, purpose, "movie").let {
            Json.parseToJsonElement(answer(id).text("text")).jsonObject["results"]!!.jsonArray.map { it.jsonObject }
        }
        val playback = rank("r1", "playback")
        assertEquals(listOf("a", "c"), playback.map { it.text("id") })
        assertTrue(playback.all { it.text("type") == "unavailable" && it.text("reason") != "Resolver quality request is invalid" })
        // With purpose "DownLoad", every result carries the invalid-request reason, unlike the
        // playback ranking.
        assertEquals(setOf("Resolver quality request is invalid"), rank("r2", "DownLoad").map { it.text("reason") }.toSet())
        bridge.rankServersAsync("r3", "prov", "[1", "playback", "movie")
        assertEquals("Resolver server quality batch is invalid", answer("r3").text("error"))

        bridge.recordServerResult("""{"serverId":"srv-1","mediaHost":"cdn.example","success":true}""")
        bridge.recordServerResult("""{"serverId":"srv-1","mediaHost":"CDN.example","success":false}""")
        // Waits for the recorded results to finish storing before the hosts are assessed.
        runBlocking { bridge.awaitTrackedJobs() }
        // Padded, mixed-case and trailing-dot forms of cdn.example count as one host, and "bad
        // host" and "x:1" are dropped. The expected counts for cdn.example are 1 success and 0
        // failures.
        bridge.assessCdnHostsAsync("h", """[" CDN.Example. ","bad host","a.test","cdn.example","x:1"]""")
        val assessed = Json.parseToJsonElement(answer("h").text("text")).jsonArray.map { it.jsonObject }
        assertEquals(listOf("a.test/0/0", "cdn.example/1/0"), assessed.map { "${it.text("host")}/${it.text("successes")}/${it.text("failures")}" })
    }

    @Test
    fun scriptIsLoadedAndItsResultsPassOnce() {
        // The script reaches the page as standard base64 without line breaks, inside the data
        // passed to `loadDataWithBaseURL`.
        val page = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(page.contains(android.util.Base64.encodeToString("run()".toByteArray(), android.util.Base64.NO_WRAP)))
        bridge.emitResult("""{"n":1}""")
        // This oversized partial is dropped, and the oversized `complete` ends the run with the
        // size-limit error. The later `complete("{}")` is ignored.
        bridge.emitResult("x".repeat(262_145))
        bridge.complete("x".repeat(262_145))
        bridge.complete("{}")
        waitFor { run.isCompleted }
        assertEquals("""{"ok":false,"error":"Resolver result exceeds bridge size limit"}""", run.getCompleted())
        // Partial results that arrive after completion are discarded, so only `{"n":1}` is ever
        // passed on.
        bridge.emitResult("late")
        assertEquals(listOf("""{"n":1}"""), partials)
    }
}
