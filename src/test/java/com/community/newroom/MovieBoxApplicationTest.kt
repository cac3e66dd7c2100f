/*
 * Robolectric tests that drive the application object through start-up and through its remotely
 * tunable settings. Each test changes shared state on the one application instance: stored
 * preferences, the remote config values and the default locale. tearDown restores the config map
 * and locale and closes the local API server. restart() stores the server URL as the last winning
 * host and reruns onCreate, so any test whose requests must reach that server calls it first. api
 * is a getter, so it always reads the content gateway as left by the latest onCreate.
 */
package com.community.newroom

import AB.ApiHostRegistry
import AB.ApiServer
import AB.ClientInfo
import AB.ClientRoutingConfiguration
import AB.ClientRoutingConfigurationManager
import AB.ClientRoutingConfigurationStore
import AB.DefaultClientRouting
import AB.KillSwitchKeys
import AB.KillSwitchVerifier
import AB.MovieBoxApi
import AB.RejectedHostState
import AB.RemoteConfigProvider
import AB.RemoteConfigs
import AB.ResolverKillSwitchConfig
import AB.ServiceLocator
import AB.SharedHttpClient
import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import java.io.File
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MovieBoxApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as MovieBoxApplication
    private val server = ApiServer()
    private val locale = Locale.getDefault()
    private val api get() = app.contentGateway.primary as MovieBoxApi

    @After
    fun tearDown() {
        server.close()
        RemoteConfigs.getInstance().setValues(emptyMap())
        Locale.setDefault(locale)
    }

    /** Points the app at the API server through its stored host setting, then starts it again. */
    private fun restart() {
        // commit writes synchronously, so onCreate below already sees the new host.
        app.apiHostPreferences().preferences.edit().putString("last_winner", server.url()).commit()
        app.onCreate()
    }

    /**
     * Returns only the HTTP status, and use closes the response. The routing path is appended, so
     * every call hits the same endpoint on whichever host is given.
     */
    private fun get(client: okhttp3.OkHttpClient, url: String) =
        client.newCall(Request.Builder().url(url + MovieBoxApi.ROUTING_PATH).build()).execute().use { it.code }

    @Test
    fun startSendsClientInfoWithANewBuildTagEachLaunch() {
        val builds = app.getSharedPreferences("moviebox_client_build", Context.MODE_PRIVATE)
        // The tag stored by the launch that created the application; restart must replace it with
        // a fresh one.
        val first = builds.getString("build_tag", null)!!
        restart()
        val second = builds.getString("build_tag", null)!!
        assertNotEquals(first, second)
        assertSame(app, ServiceLocator.applicationProvider!!())

        // The document only has to parse; what is checked is the headers the fetch sent.
        server.routingDocument = """{"version":1}"""
        api.fetchClientRoutingDocument()
        val headers = server.requestHeaders.last()
        val clientInfo = Json.decodeFromString(ClientInfo.serializer(), headers.getFirst("X-Client-Info"))
        // The release tag joins the current and the previous build tags, newest first: second,
        // then a hyphen, then first.
        assertEquals("$second-$first", clientInfo.releaseTag)
        assertEquals(90020126, clientInfo.versionCode)
        assertEquals(ClientInfo.readDeviceIdentifier(app), headers.getFirst("X-Device-Id"))
    }

    @Test
    fun savedLanguageSetsLocaleAndConfiguration() {
        // attachBaseContext is protected, so it is reached by reflection and called on fresh,
        // unattached instances.
        val attach = MovieBoxApplication::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
        // With no saved language, this JAPAN default must be replaced by the first locale of the
        // system configuration.
        Locale.setDefault(Locale.JAPAN)
        attach.invoke(MovieBoxApplication(), app.baseContext)
        assertEquals(Resources.getSystem().configuration.locales[0], Locale.getDefault())

        // A saved tag of fr-CA must set both the JVM default locale and the locale of the new
        // instance's resources.
        app.getSharedPreferences("application_language_preferences", Context.MODE_PRIVATE)
            .edit().putString("selected_language_tag", "fr-CA").commit()
        val other = MovieBoxApplication()
        attach.invoke(other, app.baseContext)
        assertEquals(Locale.CANADA_FRENCH, Locale.getDefault())
        assertEquals(Locale.CANADA_FRENCH, other.resources.configuration.locales[0])
    }

    @Test
    fun rejectedStatusCodes() {
        // 700 is dropped while 403 and 451 are kept.
        app.applyRejectedStatusCodes("[403, 700, 451]")
        assertEquals(setOf(403, 451), app.rejectedStatusCodes)
        // A blank value leaves the previous set in place.
        app.applyRejectedStatusCodes(" ")
        assertEquals(setOf(403, 451), app.rejectedStatusCodes)
        // Unparseable JSON clears the set instead of keeping the old one.
        app.applyRejectedStatusCodes("[403,")
        assertEquals(emptySet<Int>(), app.rejectedStatusCodes)
        RemoteConfigs.getInstance().setValues(mapOf("self_host_rejected_status_codes" to "[500]"))
        // A null argument falls back to the remote config value, here giving a set of just 500.
        app.applyRejectedStatusCodes(null)
        assertEquals(setOf(500), app.rejectedStatusCodes)
    }

    @Test
    fun apiHostsAndTheirHeaders() {
        val registry = app.hostRegistry.value as ApiHostRegistry
        // Marking this host rejected makes the refresh leave it out even though the list names it.
        registry.hostStates.states["https://rejected.example"] = RejectedHostState()
        app.refreshApiHosts("""[" https://c.example/ ","http://d.example","https://api.host-two.example","https://rejected.example"]""")
        val expected = listOf("https://api.host-one.example", "https://api.host-two.example", "https://c.example")
        assertEquals(expected, registry.hosts)
        registry.hosts.clear()
        // An empty string rebuilds the same list, so c.example, known only from the earlier input,
        // survives.
        app.refreshApiHosts("")
        assertEquals(expected, registry.hosts)
        registry.hosts.clear()
        // Once the registry is closed, a refresh adds nothing.
        registry.closed = true
        app.refreshApiHosts("""["https://e.example"]""")
        assertEquals(emptyList<String>(), registry.hosts)

        restart()
        get(api.client, server.url().replace("127.0.0.1", "localhost"))
        // localhost reaches the same server but is not a configured host, so its request carries
        // no device id header.
        val unknownHost = server.requestHeaders.first { it.getFirst("Host").startsWith("localhost") }
        assertNull(unknownHost.getFirst("X-Device-Id"))
        get(api.client, server.url())
        assertTrue(server.requestHeaders.any { it.getFirst("Host").startsWith("127.0.0.1") && it.containsKey("X-Device-Id") })
    }

    @Test
    fun playbackClientRefusesBlockedAddresses() {
        // The shared playback client is separate from the API client, and the block rules apply to
        // it.
        val playbackClient = SharedHttpClient.client!!.client
        app.applyPlaybackBlockRules("""["127.0.0.1"]""")
        assertThrows(IOException::class.java) { get(playbackClient, server.url()) }
        RemoteConfigs.getInstance().setValues(mapOf(RemoteConfigProvider.PLAYBACK_BLOCK_RULES_KEY to "[]"))
        // A null argument reads the remote config, whose empty list lifts the block. The call then
        // reaches the server, which answers 404.
        app.applyPlaybackBlockRules(null)
        assertEquals(404, get(playbackClient, server.url()))
    }

    @Test
    fun clientRoutingRefresh() = runBlocking {
        restart()
        val preferences = app.getSharedPreferences("routing_test", Context.MODE_PRIVATE)
        // A private manager and store keep this test's routing state apart from the application's
        // own.
        val manager = ClientRoutingConfigurationManager(DefaultClientRouting.configuration, ClientRoutingConfigurationStore(preferences))
        // Serves the given document (null for none), runs one refresh and returns whatever
        // configuration is active afterwards.
        suspend fun refresh(document: String?): ClientRoutingConfiguration {
            server.routingDocument = document
            app.refreshClientRoutingConfiguration(api, manager)
            return manager.activeConfiguration.get()
        }
        // No document leaves the default, version 0.
        assertEquals(0L, refresh(null).version)
        // A local override pins the active configuration, so even the newer version 3 is not
        // applied.
        manager.localOverride = DefaultClientRouting.configuration
        assertEquals(0L, refresh("""{"version":3}""").version)
        manager.localOverride = null
        // A blank media resolution policy gets the whole document rejected, keeping version 0.
        assertEquals(0L, refresh("""{"version":3,"mediaResolutionPolicies":{"movie":" "}}""").version)
        assertEquals(3L, refresh("""{"version":3}""").version)
        // Version 2 is older than the active 3 and is ignored, so fallbackApi stays false.
        assertFalse(refresh("""{"version":2,"fallbackApi":true}""").fallbackApi)
        // The same version 3 with changed content is applied.
        assertTrue(refresh("""{"version":3,"fallbackApi":true}""").fallbackApi)
        assertTrue(preferences.getString("last_known_good_document", "")!!.contains("\"fallbackApi\":true"))
        // A new manager on the same store starts from the stored version 3, not from the default.
        assertEquals(3L, ClientRoutingConfigurationManager(DefaultClientRouting.configuration, manager.store).activeConfiguration.get().version)
    }

    @Test
    fun killSwitchLoad() {
        val directory = File(app.filesDir, "resolver_scripts").apply { mkdirs() }
        val version = File(directory, "last_seen_killswitch_version")
        val payload = File(directory, "killswitch.json")
        // Reruns onCreate so the container reloads the files. It checks that the failure flag
        // agrees with whether an error message is set, then returns the loaded config or, failing
        // that, the error message.
        fun load(): Any? {
            app.onCreate()
            val killSwitch = app.appContainer().killSwitch
            assertEquals(killSwitch.storageError.get() != null, killSwitch.storageFailed.get())
            return killSwitch.activeConfig.get() ?: killSwitch.storageError.get()
        }
        // With no files at all there is neither a config nor an error.
        assertNull(load())
        // A version marker that is not a number is reported as corrupt.
        version.writeText("seven")
        assertEquals("Resolver kill switch storage is corrupt", load())
        // A numeric marker with no payload file is also corrupt.
        version.writeText("3")
        assertEquals("Resolver kill switch storage is corrupt", load())
        // Truncated JSON is corrupt.
        payload.writeText("{\"version\":")
        assertEquals("Resolver kill switch storage is corrupt", load())
        // These bytes give the unavailable message rather than the corrupt one.
        payload.writeBytes(byteArrayOf(0xC3.toByte(), 0x28))
        assertEquals("Resolver kill switch storage is unavailable", load())
        // Well-formed JSON whose signature fails to verify is reported as invalid.
        payload.writeText("""{"version":2,"signature":"AAAA"}""")
        assertEquals("Resolver kill switch storage is invalid", load())
    }

    @Test
    fun killSwitchVerifierAcceptsOnlyTrustedSignatures() {
        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        val signer = Signature.getInstance("SHA256withECDSA").apply { initSign(keys.private) }
        // The signature covers the payload without its signature field.
        signer.update("""{"version":4}""".toByteArray())
        val payload = """{"version":4,"signature":"${Base64.getEncoder().encodeToString(signer.sign())}"}"""
        val config = Json.decodeFromString(ResolverKillSwitchConfig.serializer(), payload)
        assertTrue(KillSwitchVerifier(listOf(keys.public)).verify(config, payload))
        // Checking against text that says version 5 fails, although the config object is
        // unchanged.
        assertFalse(KillSwitchVerifier(listOf(keys.public)).verify(config, payload.replace(":4,", ":5,")))
        // The built-in key list does not contain the freshly generated key, so the same payload is
        // refused.
        assertFalse(KillSwitchVerifier(KillSwitchKeys).verify(config, payload))
    }

    @Test
    fun imageLoaderDecodesRgb565BelowFourGiB() {
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        // Sets the reported total memory, builds a new loader and returns its default bitmap
        // config. Every loader must have a memory cache.
        fun configWith(totalMemory: Long): Bitmap.Config {
            activityManager.setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = totalMemory })
            val loader = app.newImageLoader()
            assertTrue(loader.memoryCache != null)
            return loader.defaults.bitmapConfig
        }
        // 2L shl 30 is 2 GiB, below the limit, so RGB_565 is used.
        assertEquals(Bitmap.Config.RGB_565, configWith(2L shl 30))
        // Exactly 4 GiB is not below the limit.
        assertNotEquals(Bitmap.Config.RGB_565, configWith(4L shl 30))
        // A total of zero does not select RGB_565 either.
        assertNotEquals(Bitmap.Config.RGB_565, configWith(0L))
    }
}
