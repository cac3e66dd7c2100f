/*
 * Builds the app's process-wide services once at startup and exposes them through lateinit fields,
 * ServiceLocator providers and AppContainer. attachBaseContext first fixes the locale. onCreate
 * then wires, in order: state holders, the advertising identifier and client header values, API
 * host selection, a cached API OkHttp client and a playback client derived from it, an optional
 * Cronet engine, and the MovieBoxApi. It then reads the resolver kill switch state from disk,
 * builds the repositories and launches background coroutines on appScope. Three remote-config
 * refreshers fall back to raw strings cached in ApiHostPreferences when the remote value is blank,
 * and newImageLoader supplies Coil's loader.
 */
package com.community.newroom

import AB.ActivityLifecycleTracker
import AB.AdvertisingIdentifierLookup
import AB.AdvertisingIdentifierProvider
import AB.AdvertisingIdentifierRefresh
import AB.ApiCallbacks
import AB.ApiHostCodec
import AB.ApiHostPreferences
import AB.ApiHostRegistry
import AB.ApiHostSelector
import AB.ApiRepository
import AB.ApiRequestInterceptor
import AB.ApiWarmUpTask
import AB.AppContainer
import AB.ApplicationActions
import AB.ApplicationServices
import AB.ApplicationState
import AB.ApplicationUpdateManager
import AB.ApplicationValues
import AB.ApplicationWarmUp
import AB.BackgroundWarmUp
import AB.BinaryMethodReference
import AB.BuildTags
import AB.ByteFormatter
import AB.CatalogIndexLoader
import AB.CatalogRefreshTask
import AB.ClientInfo
import AB.ClientRoutingConfigurationManager
import AB.ClientRoutingConfigurationStore
import AB.ClientRoutingDocument
import AB.ClientRoutingValidator
import AB.ComponentHolder
import AB.ConfiguredInterceptor
import AB.ConstantProvider
import AB.ContentRepository
import AB.ContextualProvider
import AB.CronetCallFactory
import AB.DataGateway
import AB.DefaultClientRouting
import AB.DevicePreferences
import AB.DisplayPreferences
import AB.DocumentPreferences
import AB.DocumentReader
import AB.DocumentWriter
import AB.FetchClientRoutingDocument
import AB.FileReplacer
import AB.FirebaseInitializer
import AB.HistoryPreferences
import AB.HttpCache
import AB.HttpClientHolder
import AB.IdentifierReader
import AB.IdentifierWriter
import AB.ImageCacheFactory
import AB.ImageDiskCachePreparation
import AB.Initializer
import AB.JsonSetup
import AB.KillSwitchAbsent
import AB.KillSwitchCorrupt
import AB.KillSwitchFailure
import AB.KillSwitchKeys
import AB.KillSwitchLoadResult
import AB.KillSwitchStored
import AB.KillSwitchUnavailable
import AB.KillSwitchVerifier
import AB.LanguageMonitor
import AB.LanguagePreferences
import AB.ListenerFactory
import AB.MediaResolver
import AB.MovieBoxApi
import AB.MovieCatalogRepository
import AB.NetworkConnectivityObserver
import AB.NetworkRequestAnalyticsReporter
import AB.NullaryMethodReference
import AB.PlaybackAddressBlockRules
import AB.PlaybackDataSourceFactory
import AB.PlaybackEnvironments
import AB.PlaybackHttpProvider
import AB.PlaybackRequestInterceptor
import AB.PlaybackResponseInterceptor
import AB.PlaybackSelectionReporter
import AB.PlaybackTransport
import AB.ProfilePreferences
import AB.ProgressPreferences
import AB.RegionContextProvider
import AB.RejectedHostState
import AB.RemoteConfig
import AB.RemoteConfigComponent
import AB.RemoteConfigProvider
import AB.RequestSequence
import AB.ResolverKillSwitch
import AB.ResolverKillSwitchConfig
import AB.ResolverRefreshTask
import AB.ResolverScriptFetch
import AB.ResolverScriptStore
import AB.ResolverUpdateScheduler
import AB.ResolverUpdates
import AB.RoutingRefreshTask
import AB.ServiceLocator
import AB.SessionPreferences
import AB.SharedHttpClient
import AB.SplashState
import AB.StartupActions
import AB.StartupCoordinatorTask
import AB.StartupFlags
import AB.StatusCodeCodec
import AB.UnaryMethodReference
import AB.UpdateFunnelReporter
import AB.deviceDataStore
import AB.displayDataStore
import AB.documentDataStore
import AB.historyDataStore
import AB.profileDataStore
import AB.progressDataStore
import AB.sessionDataStore

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder

import java.io.File
import java.io.IOException
import java.net.Proxy
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

import org.chromium.net.CronetEngine

import shared.ApiFailure
import shared.ApiSuccess

/**
 * Implements ImageLoaderFactory so Coil asks this class for its singleton ImageLoader through
 * newImageLoader. Every lateinit field below is assigned inside onCreate, so reading one earlier
 * throws UninitializedPropertyAccessException.
 */
class MovieBoxApplication : Application(), ImageLoaderFactory {
    /**
     * Created at construction, so it exists before onCreate. applyPlaybackBlockRules replaces its
     * rules through update on every call.
     */
    val blockRules = PlaybackAddressBlockRules()
    lateinit var preferences: ApplicationServices
    lateinit var contentGateway: DataGateway
    lateinit var applicationState: ApplicationState
    lateinit var container: AppContainer
    lateinit var regionContextProvider: RegionContextProvider
    lateinit var clientRoutingConfigurationManager: ClientRoutingConfigurationManager
    lateinit var networkRequestAnalyticsReporter: NetworkRequestAnalyticsReporter
    lateinit var resolverConfig: ComponentHolder

    @Volatile
    var ready = false

    /**
     * Kotlin's default lazy is synchronized, so each ApplicationValues initializer runs at most
     * once, even if several threads read .value first at the same moment. The number passed to
     * ApplicationValues is forwarded unchanged.
     */
    val primaryComponent = lazy(ApplicationValues(this, 0))
    val secondaryComponent = lazy(ApplicationValues(this, 11))
    val lazyRepository = lazy(ApplicationValues(this, 12))
    val lazyDataSource = lazy(ApplicationValues(this, 13))
    val lazyNetworkClient = lazy(ApplicationValues(this, 14))
    val lazyAnalytics = lazy(ApplicationValues(this, 15))
    val lazyConfig = lazy(ApplicationValues(this, 16))
    val lazyComponent = lazy(ApplicationValues(this, 17))

    @JvmField var remoteConfig: RemoteConfigComponent? = null
    lateinit var applicationUpdateManager: ApplicationUpdateManager
    lateinit var updateFunnelReporter: UpdateFunnelReporter
    lateinit var firebaseInitializer: FirebaseInitializer
    @JvmField var languageMonitor: LanguageMonitor? = null
    @JvmField val splashState = lazy { SplashState() }
    private lateinit var content: ContentRepository

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope or its sibling tasks.
     * appScope runs the startup coroutines, while backgroundScope is handed to DataGateway and
     * SessionPreferences, so cancelling one scope leaves the other running.
     */
    @JvmField val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Pairs ApplicationActions with a bound reference to prepareImageDiskCache. onCreate triggers
     * it by casting its initializer to Initializer and calling initialize.
     */
    val imageCacheLoader =
        ImageDiskCachePreparation(
            ApplicationActions(this, 1),
            NullaryMethodReference(
                0,
                this,
                MovieBoxApplication::class.java,
                "prepareImageDiskCache",
                "prepareImageDiskCache()V",
                0,
                4,
            ),
        )
    val initializer = Initializer(ApplicationValues(this, 1))
    /**
     * Read only through apiHostPreferences(), which casts the value to ApiHostPreferences.
     */
    val preferencesLazy = lazy(ApplicationValues(this, 6))

    /**
     * Replaced as a whole by applyRejectedStatusCodes and never mutated in place, so a reader sees
     * either the old set or the new one. Every member lies in 100..599.
     */
    @Volatile
    var rejectedStatusCodes: Set<Int> = emptySet()
    /**
     * Cast to ApiHostRegistry in refreshApiHosts, where hosts are added under the registry's lock.
     */
    val hostRegistry = lazy(ApplicationValues(this, 9))

    init {
        Handler(Looper.getMainLooper())
    }

    /**
     * Runs before onCreate, so the locale is already fixed when resources are first resolved. The
     * stored tag is normalized first, then resolved against the first device locale from the
     * system-wide configuration. The result becomes the JVM default Locale, and the wrapped
     * context is what gets passed to super.
     */
    override fun attachBaseContext(base: Context) {
        val preferences = base.getSharedPreferences("application_language_preferences", Context.MODE_PRIVATE)
        val selection = LanguagePreferences.normalizeLanguageTag(preferences.getString("selected_language_tag", null))
        val configuration = Resources.getSystem().configuration
        val defaultLocale = LanguagePreferences.resolveLocale(selection, configuration.locales.get(0))
        Locale.setDefault(defaultLocale)
        super.attachBaseContext(LanguagePreferences.wrapContext(base, selection))
    }

    /**
     * The order of steps matters. Each later constructor receives values built earlier, such as
     * advertisingIdentifier, encryptedDeviceId, httpCacheStorage, api and resolverKillSwitch. The
     * final launches run only after container is assigned.
     */
    override fun onCreate() {
        super.onCreate()
        // Set before anything else, so components created later in onCreate can reach this
        // Application through ServiceLocator.
        ServiceLocator.applicationProvider = ConstantProvider(5, this)
        preferences = ApplicationServices(this)
        applicationState = ApplicationState(this)
        // Each read gives the values that remote config fetched last.
        remoteConfig = RemoteConfigComponent { RemoteConfig().apply { snapshot.values = RemoteConfigProvider.config().all } }
        applicationUpdateManager = ApplicationUpdateManager()
        updateFunnelReporter = UpdateFunnelReporter(this)
        firebaseInitializer = FirebaseInitializer(this)
        languageMonitor = LanguageMonitor(this)
        content = ContentRepository()
        (imageCacheLoader.initializer as Initializer).initialize()

        val context = applicationContext
        val identifierPreferences =
            context.getSharedPreferences("movie_box_advertising_identifier", Context.MODE_PRIVATE)
        val advertisingIdentifier =
            AdvertisingIdentifierProvider(
                IdentifierReader(identifierPreferences, 0),
                IdentifierWriter(identifierPreferences, 0),
                IdentifierReader(identifierPreferences, 1),
                AdvertisingIdentifierLookup(context, null),
            )
        // These three coroutines run concurrently on IO and are not awaited. The
        // cachedAdvertisingIdentifier() reads just below may therefore see a value from before the
        // refresh finishes.
        appScope.launch(block = AdvertisingIdentifierRefresh(advertisingIdentifier, null))
        appScope.launch(block = ApplicationWarmUp(this, null))
        appScope.launch(block = BackgroundWarmUp(2, null))

        val encryptedDeviceId =
            ClientInfo.create(this, advertisingIdentifier = advertisingIdentifier.cachedAdvertisingIdentifier())
        val applicationPreferences =
            getSharedPreferences("moviebox_client_build", Context.MODE_PRIVATE)
        val random: Random = SecureRandom()
        // Scales milliseconds up by 1000 so the sub-millisecond part can be added below.
        val timestamp = System.currentTimeMillis() * 1_000L
        // The double modulo keeps the added part in 0..999 even when nanoTime is negative. For
        // example, a nanoTime remainder of -250 gives (-250 + 1000) % 1000 = 750, which is then
        // added to timestamp.
        val micros = (System.nanoTime() % 1_000L + 1_000L) % 1_000L + timestamp
        val buildTag = BuildTags.format(BuildTags.combine(random.nextInt(1_000), micros))
        // Read before the new tag is written. On first launch the default is an empty string, so
        // releaseTag becomes the new tag followed by a lone hyphen.
        val previousBuildTag = applicationPreferences.getString("build_tag", "") ?: ""
        // commit writes synchronously, so the new tag is on disk before startup continues.
        applicationPreferences
            .edit()
            .putString("build_tag", buildTag)
            .commit()
        val releaseTag = "$buildTag-$previousBuildTag"
        val deviceId = advertisingIdentifier.cachedAdvertisingIdentifier()
        val installIdentifier = ClientInfo.readDeviceIdentifier(this)
        // Uses the stored install identifier when present, otherwise one produced by
        // ClientInfo.generateDeviceIdentifier.
        val fallbackIdentifier = installIdentifier ?: ClientInfo.generateDeviceIdentifier(this)
        val canonicalHeaderValue = ClientInfo.create(this, "ps", deviceId)
        // If normalizing the install identifier yields null, including when there is no stored
        // identifier, the digest input falls back to fallbackIdentifier.
        val keysRef = ClientInfo.normalizeDeviceIdentifier(installIdentifier) ?: fallbackIdentifier
        // The MD5 digest of keysRef is turned into text byte by byte through ByteFormatter(1) and
        // joined with no separator. The result fills one field of staticHeaderValue.
        val algorithm = MessageDigest.getInstance("MD5")
        val keysRefBytes = keysRef.toByteArray(Charsets.UTF_8)

        // Copies canonicalHeaderValue with the positional overrides below, including releaseTag,
        // and the copy is handed to MovieBoxApi and MediaResolver. The order of the arguments must
        // match copyWithDefaults' parameters exactly.
        val staticHeaderValue =
            ClientInfo.copyWithDefaults(
                canonicalHeaderValue,
                null,
                "4.0.02.0831.02",
                90020126,
                null,
                algorithm.digest(keysRefBytes).joinToString("", transform = ByteFormatter(1)),
                "ps",
                null,
                null,
                null,
                "",
                "",
                releaseTag,
                "0",
                "1",
                "0",
                "true",
                "2",
                "2",
                457,
            )

        val timerProvider = encryptedDeviceId.deviceId
        regionContextProvider =
            RegionContextProvider(ContextualProvider(this, 9, timerProvider), Json.Default, timerProvider)

        val routingPreferences =
            applicationContext.getSharedPreferences("client_routing_configuration_preferences", Context.MODE_PRIVATE)
        // Starts from DefaultClientRouting.configuration and keeps its documents in
        // client_routing_configuration_preferences. refreshClientRoutingConfiguration later
        // replaces the active configuration.
        clientRoutingConfigurationManager =
            ClientRoutingConfigurationManager(
                DefaultClientRouting.configuration,
                ClientRoutingConfigurationStore(routingPreferences),
            )
        networkRequestAnalyticsReporter = NetworkRequestAnalyticsReporter(this)

        // ComponentHolder serves here as a slot holder for startup tasks. It is stored in
        // resolverConfig before StartupCoordinatorTask is launched, so the task never meets an
        // uninitialized lateinit.
        val startupTasks = ComponentHolder(0)
        startupTasks.source = StartupFlags(5)
        startupTasks.primary =
            Initializer(
                NullaryMethodReference(0, initializer, Initializer::class.java, "initialize", "initialize()V", 0, 7)
            )
        startupTasks.secondary = Initializer(StartupActions(9))
        startupTasks.guard = Initializer(ApplicationValues(this, 7))
        startupTasks.derived = Initializer(ApplicationValues(this, 8))
        resolverConfig = startupTasks
        appScope.launch(block = StartupCoordinatorTask(this, null))

        // A single HttpCache instance is shared by the connectivity observer and the API client.
        val httpCacheStorage =
            HttpCache(File(this@MovieBoxApplication.cacheDir, "http_cache"))
        val connectivityObserver =
            NetworkConnectivityObserver(this, httpCacheStorage, ApplicationActions(this, 2))
        val connectivityManager = connectivityObserver.connectivityManager
        // A null manager skips callback registration. runCatching swallows any exception from
        // registerDefaultNetworkCallback, so startup carries on without network callbacks.
        if (connectivityManager != null) {
            runCatching { connectivityManager.registerDefaultNetworkCallback(connectivityObserver.networkCallback) }
        }

        // Restores the host that last won, as stored under last_winner. With nothing stored it
        // falls back to the first built-in default host.
        val routingMarker =
            apiHostPreferences().preferences.getString("last_winner", null) ?: "https://api.host-one.example"
        ApiHostSelector.currentHost = routingMarker
        ApiHostSelector.select(routingMarker)
        // Passing null makes each of these three refreshers read its value from remote config, or
        // fall back to the cached raw string.
        applyPlaybackBlockRules(null)
        applyRejectedStatusCodes(null)
        refreshApiHosts(null)

        // Lets ApiRequestInterceptor call ApiHostSelector.isKnownHost for each request's host.
        val knownHostCheck =
            UnaryMethodReference(
                1,
                ApiHostSelector,
                ApiHostSelector::class.java,
                "isKnownHost",
                "isKnownHost(Ljava/lang/String;)Z",
                0,
                3,
            )
        val requestSequence = RequestSequence()
        requestSequence.provider = ApplicationActions(this, 6)
        // The request counter is seeded from the number returned by ApplicationValues(this, 18),
        // converted to Long.
        requestSequence.counter = AtomicLong((ApplicationValues(this, 18).invoke() as Number).toLong())
        val apiRequestInterceptor = ApiRequestInterceptor(knownHostCheck, encryptedDeviceId.deviceId, requestSequence)

        // callTimeout caps the whole call at 40 s, including connect, write and read. NO_PROXY
        // ignores any system proxy. Interceptors run in the order they are added:
        // apiRequestInterceptor, then ConfiguredInterceptor(3).
        val apiClient =
            OkHttpClient.Builder()
                .connectTimeout(40L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .callTimeout(40L, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .eventListenerFactory(ListenerFactory(2))
                .cache(httpCacheStorage)
                .addInterceptor(apiRequestInterceptor)
                .addInterceptor(ConfiguredInterceptor(3))
                .build()

        // Playback requests bypass the HTTP cache and never follow redirects.
        val playbackClientBuilder = apiClient.newBuilder()
        // newBuilder copies the API client's interceptors. Inserting at index 0 makes
        // PlaybackRequestInterceptor run before the inherited apiRequestInterceptor. The two
        // interceptors added below run after ConfiguredInterceptor(3).
        playbackClientBuilder.interceptors().add(0, PlaybackRequestInterceptor())
        // The write timeout stays the inherited 20 s, and the proxy, event listener factory and
        // inherited interceptors carry over as well.
        playbackClientBuilder
            .cache(null)
            .followRedirects(false)
            .followSslRedirects(false)
            .addInterceptor(PlaybackResponseInterceptor())
            .addInterceptor(ConfiguredInterceptor(2))
            .connectTimeout(40L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .callTimeout(40L, TimeUnit.SECONDS)
        val playbackClient = playbackClientBuilder.build()
        // The same playbackClient is wrapped again for SharedHttpClient below, so both holders
        // share its connection pool.
        val playbackHttpClient = HttpClientHolder(playbackClient)
        // Locking on ServiceLocator publishes the provider to threads that read it under the same
        // lock.
        synchronized(ServiceLocator) {
            ServiceLocator.httpClientProvider = ConstantProvider(6, playbackHttpClient)
        }
        val selectionReporter =
            UnaryMethodReference(
                1,
                PlaybackSelectionReporter,
                PlaybackSelectionReporter::class.java,
                "reportSelection",
                "reportSelection(Lcom/community/newroom/data/remote/ShortTelevisionPlaybackDataSourceSelection;)V",
                0,
                5,
            )
        val dataSourceFactory =
            PlaybackDataSourceFactory(playbackHttpClient, ApplicationValues(this, 19), selectionReporter)
        synchronized(ServiceLocator) {
            ServiceLocator.dataSourceProvider = ConstantProvider(7, dataSourceFactory)
        }
        synchronized(SharedHttpClient) {
            SharedHttpClient.client = HttpClientHolder(playbackClient)
        }
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker(applicationContext, appScope))

        // Enables QUIC and Brotli and adds a QUIC hint on port 443 for each host in
        // PlaybackTransport.quicHosts. Any failure while building yields null instead of aborting
        // startup.
        val cronetEngine =
            runCatching {
                val builder =
                    CronetEngine.Builder(applicationContext)
                        .enableQuic(true)
                        .enableBrotli(true)
                for (host in PlaybackTransport.quicHosts) {
                    builder.addQuicHint(host, 443, 443)
                }
                builder.build()
            }.getOrNull()

        // Passes the method bound to its receiver, not its current result, so MovieBoxApi can call
        // it whenever it needs the value.
        val advertisingIdentifierReference =
            NullaryMethodReference(
                0,
                advertisingIdentifier,
                AdvertisingIdentifierProvider::class.java,
                "cachedAdvertisingIdentifier",
                "cachedAdvertisingIdentifier()Ljava/lang/String;",
                0,
                8,
            )
        val regionHeaderReference =
            NullaryMethodReference(
                0,
                regionContextProvider,
                RegionContextProvider::class.java,
                "currentHeaderValue",
                "currentHeaderValue()Ljava/lang/String;",
                0,
                9,
            )
        // Without a Cronet engine, MovieBoxApi receives null here, and PlaybackHttpProvider gets a
        // null engine through its ContextualProvider.
        val cronetCallFactory =
            if (cronetEngine != null) {
                CronetCallFactory(cronetEngine, PlaybackTransport.executor.value)
            } else {
                null
            }
        val routingSnapshotReference =
            NullaryMethodReference(
                0,
                clientRoutingConfigurationManager,
                ClientRoutingConfigurationManager::class.java,
                "currentRoutingSnapshot",
                "currentRoutingSnapshot()Lcom/community/newroom/domain/model/ClientRoutingSnapshot;",
                0,
                10,
            )
        val api =
            MovieBoxApi(
                encryptedDeviceId,
                staticHeaderValue,
                apiClient,
                cronetCallFactory,
                networkRequestAnalyticsReporter,
                ApplicationValues(this, 2),
                ApplicationValues(this, 3),
                advertisingIdentifierReference,
                ApplicationValues(this, 4),
                regionHeaderReference,
                routingSnapshotReference,
                ApiCallbacks(),
            )

        // Holds the API, the content resolver, encryptedDeviceId and backgroundScope for content
        // access.
        val gateway = DataGateway()
        gateway.primary = api
        gateway.secondary = contentResolver
        gateway.tertiary = encryptedDeviceId
        gateway.quaternary = backgroundScope
        contentGateway = gateway

        val resolverScriptsDirectory = filesDir.resolve("resolver_scripts")
        // Any failure while opening or reading the asset yields null, and ResolverScriptStore then
        // receives an empty manifest string.
        val resolverManifest =
            try {
                assets.open("resolvers/manifest.json").bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                null
            }
        // ResolverScriptStore reads bundled scripts from assets through the reference to
        // readBundledResolverScript.
        val resolverScriptStore =
            ResolverScriptStore(
                resolverScriptsDirectory,
                resolverManifest ?: "",
                UnaryMethodReference(
                    1,
                    this,
                    MovieBoxApplication::class.java,
                    "readBundledResolverScript",
                    "readBundledResolverScript-OOv60gE(Ljava/lang/String;)[B",
                    0,
                    2,
                ),
            )
        val resolverKillSwitch = ResolverKillSwitch()
        resolverKillSwitch.api = api
        resolverKillSwitch.scriptStore = resolverScriptStore
        resolverKillSwitch.fetcher = ResolverScriptFetch(1, null)
        resolverKillSwitch.mutex = Mutex()
        resolverKillSwitch.verifier = KillSwitchVerifier(KillSwitchKeys)

        // Locks on the store so this read cannot interleave with other code that locks the same
        // store. A missing or blank version file counts as version 0, while text that is not a
        // number, such as abc, is InvalidVersionMetadata. A missing payload is Absent at version 0
        // and MissingPayload otherwise. Read errors give Unavailable, and decode errors give
        // MalformedPayload.
        val storedKillSwitch: Any =
            synchronized(resolverScriptStore) {
                val versionFile = resolverScriptStore.directory.resolve("last_seen_killswitch_version")
                val versionText =
                    if (versionFile.isFile) {
                        try {
                            resolverScriptStore.fileReader(versionFile).trim()
                        } catch (e: IOException) {
                            // The version file could not be read, so no version is known and null
                            // is carried.
                            return@synchronized KillSwitchUnavailable(null)
                        } catch (e: SecurityException) {
                            return@synchronized KillSwitchUnavailable(null)
                        }
                    } else {
                        ""
                    }
                val lastSeenVersion =
                    if (versionText.isBlank()) {
                        0L
                    } else {
                        versionText.toLongOrNull()
                            ?: return@synchronized KillSwitchCorrupt(null, KillSwitchFailure.InvalidVersionMetadata)
                    }
                val payloadFile = resolverScriptStore.directory.resolve("killswitch.json")
                if (!payloadFile.isFile) {
                    if (lastSeenVersion > 0L) {
                        KillSwitchCorrupt(lastSeenVersion, KillSwitchFailure.MissingPayload)
                    } else {
                        KillSwitchAbsent
                    }
                } else {
                    val payload =
                        try {
                            resolverScriptStore.fileReader(payloadFile)
                        } catch (e: IOException) {
                            return@synchronized KillSwitchUnavailable(lastSeenVersion)
                        } catch (e: SecurityException) {
                            return@synchronized KillSwitchUnavailable(lastSeenVersion)
                        }
                    val config =
                        try {
                            resolverScriptStore.json.decodeFromString(ResolverKillSwitchConfig.serializer(), payload)
                        } catch (e: SerializationException) {
                            return@synchronized KillSwitchCorrupt(lastSeenVersion, KillSwitchFailure.MalformedPayload)
                        } catch (e: IllegalArgumentException) {
                            return@synchronized KillSwitchCorrupt(lastSeenVersion, KillSwitchFailure.MalformedPayload)
                        }
                    // Keeps the higher of the two versions. For example, a last-seen version of 7
                    // with a payload version of 5 gives 7.
                    KillSwitchStored(payload, config, Math.max(lastSeenVersion, config.version))
                }
            }

        // Absent yields a default result with neither config nor error. A Stored state still has
        // to pass verifier.verify on both config and raw payload, and failing that produces an
        // error instead of a config.
        val killSwitchState =
            when {
                storedKillSwitch == KillSwitchAbsent -> KillSwitchLoadResult()
                storedKillSwitch is KillSwitchCorrupt ->
                    KillSwitchLoadResult(error = "Resolver kill switch storage is corrupt")
                storedKillSwitch is KillSwitchUnavailable ->
                    KillSwitchLoadResult(error = "Resolver kill switch storage is unavailable")
                storedKillSwitch is KillSwitchStored ->
                    if (resolverKillSwitch.verifier.verify(storedKillSwitch.config, storedKillSwitch.payload)) {
                        KillSwitchLoadResult(config = storedKillSwitch.config)
                    } else {
                        KillSwitchLoadResult(error = "Resolver kill switch storage is invalid")
                    }
                else -> throw NoWhenBranchMatchedException()
            }
        resolverKillSwitch.activeConfig = AtomicReference(killSwitchState.config)
        resolverKillSwitch.storageError = AtomicReference(killSwitchState.error)
        // storageFailed is true exactly when the load produced an error message.
        resolverKillSwitch.storageFailed = AtomicBoolean(killSwitchState.error != null)
        // Scripts are loaded only after the kill switch state is in place.
        resolverKillSwitch.scripts = AtomicReference(resolverKillSwitch.scriptStore.loadScripts())

        val documentPreferences =
            DocumentPreferences(
                applicationContext.documentDataStore,
                DocumentReader,
                DocumentWriter,
                Json(Json.Default, JsonSetup(14)),
            )
        val devicePreferences = DevicePreferences(applicationContext.deviceDataStore)
        val playbackEnvironment = PlaybackEnvironments.create(this, api)
        val playbackHttpProvider = PlaybackHttpProvider(ContextualProvider(cronetEngine, 4, this))
        val mediaResolver =
            MediaResolver(
                this,
                resolverKillSwitch,
                api,
                playbackHttpProvider,
                documentPreferences,
                devicePreferences,
                ContextualProvider(staticHeaderValue, 5, api),
                playbackEnvironment,
            )
        val resolverUpdates = ResolverUpdates(appScope, resolverKillSwitch, mediaResolver)
        // Wires ResolverUpdates to the kill switch and the media resolver, then starts the
        // scheduler immediately.
        ResolverUpdateScheduler(this, resolverUpdates).start()

        val apiRepository = ApiRepository(api)
        val movieCatalogCacheDirectory = filesDir.resolve("movie_catalog_cache")
        // runCatching keeps a missing or unreadable asset from failing startup; getOrNull below
        // turns that case into a null slot.
        val bundledTabs =
            runCatching {
                assets.open("appTab.json").bufferedReader().use { it.readText() }
            }
        // ComponentHolder is reused here as the catalog store's slots. derived is lazy, so
        // CatalogIndexLoader reads catalogStore only on first access, after every other slot has
        // been set.
        val catalogStore = ComponentHolder(0)
        catalogStore.source = movieCatalogCacheDirectory
        catalogStore.primary = Json(Json.Default, JsonSetup(18))
        catalogStore.secondary = bundledTabs.getOrNull()
        catalogStore.guard = Mutex()
        catalogStore.derived = lazy(CatalogIndexLoader(1, catalogStore))

        val mediaResolutionPolicies =
            NullaryMethodReference(
                0,
                clientRoutingConfigurationManager,
                ClientRoutingConfigurationManager::class.java,
                "currentMediaResolutionPolicies",
                "currentMediaResolutionPolicies()Ljava/util/Map;",
                0,
                5,
            )
        val fallbackApi =
            NullaryMethodReference(
                0,
                clientRoutingConfigurationManager,
                ClientRoutingConfigurationManager::class.java,
                "currentFallbackApi",
                "currentFallbackApi()Z",
                0,
                6,
            )
        val movieCatalogRepository =
            MovieCatalogRepository(
                api,
                catalogStore,
                resolverUpdates,
                mediaResolutionPolicies,
                fallbackApi,
                ApplicationValues(this, 5),
                CatalogRefreshTask(this, null),
            )
        val profilePreferences = ProfilePreferences(profileDataStore)
        val displayPreferences = DisplayPreferences(displayDataStore)
        val secondaryApiRepository = ApiRepository(api)

        // DataGateway is reused as the novel library's slots: its directory, its Json instance, a
        // file-replace operation and a Mutex for serializing access.
        val novelLibraryStore = DataGateway()
        novelLibraryStore.primary = File(filesDir, "novelhub_library")
        novelLibraryStore.secondary = Json(Json.Default, JsonSetup(19))
        novelLibraryStore.tertiary =
            BinaryMethodReference(
                2,
                DataGateway.fileReplacer,
                FileReplacer::class.java,
                "replaceFileUsingOperatingSystem",
                "replaceFileUsingOperatingSystem(Ljava/io/File;Ljava/io/File;)V",
                0,
                0,
            )
        novelLibraryStore.quaternary = Mutex()

        val historyPreferences = HistoryPreferences(historyDataStore)
        val progressPreferences = ProgressPreferences(progressDataStore)
        val sessionPreferences = SessionPreferences(sessionDataStore, backgroundScope)

        container =
            AppContainer(
                apiRepository,
                movieCatalogRepository,
                profilePreferences,
                displayPreferences,
                secondaryApiRepository,
                novelLibraryStore,
                historyPreferences,
                progressPreferences,
                resolverKillSwitch,
                devicePreferences,
                documentPreferences,
                sessionPreferences,
            )
        // Launched only after container is assigned, so these tasks and anything they trigger can
        // call appContainer().
        appScope.launch(block = ApiWarmUpTask(api, null))
        appScope.launch(block = RoutingRefreshTask(this, api, null))
        appScope.launch(block = ResolverRefreshTask(resolverUpdates, resolverKillSwitch, null))
    }

    /**
     * A non-null argument is used as is, even when blank. With null, the value comes from remote
     * config, and any failure yields an empty string. Unlike the other refreshers, this one has no
     * cached fallback.
     */
    fun applyPlaybackBlockRules(transport: String?) {
        val rules =
            transport
                ?: runCatching {
                    RemoteConfigProvider.config().getString(RemoteConfigProvider.PLAYBACK_BLOCK_RULES_KEY)
                }.getOrDefault("")
        blockRules.update(rules)
    }

    /**
     * A non-blank remote or argument value is cached and used. A blank one falls back to the
     * cached raw string. The cache is written with apply, before decoding, so even a payload that
     * fails to decode replaces the cached copy.
     */
    fun applyRejectedStatusCodes(transport: String?) {
        val encryptedRemoteConfigPayload =
            transport
                ?: runCatching {
                    RemoteConfigProvider.config().getString("self_host_rejected_status_codes")
                }.getOrDefault("")

        val cachedEncryptedPayload =
            if (encryptedRemoteConfigPayload.isBlank()) {
                apiHostPreferences().preferences.getString("cached_rejected_status_codes_raw", "") ?: ""
            } else {
                encryptedRemoteConfigPayload
            }

        if (!encryptedRemoteConfigPayload.isBlank()) {
            apiHostPreferences().preferences
                .edit()
                .putString("cached_rejected_status_codes_raw", encryptedRemoteConfigPayload)
                .apply()
        }

        // Decodes a JSON list of Int and keeps only values in 100..599. For example, [404, 99,
        // 503, 404] becomes {404, 503}. A decode failure or a blank payload gives an empty set.
        rejectedStatusCodes =
            if (cachedEncryptedPayload.isBlank()) {
                emptySet()
            } else {
                runCatching {
                    StatusCodeCodec.json
                        .decodeFromString(ListSerializer(Int.serializer()), cachedEncryptedPayload)
                        .filter { statusCode -> statusCode in 100 until 600 }
                        .toSet()
                }.getOrDefault(emptySet())
            }
    }

    /**
     * Uses the same source-and-cache pattern as applyRejectedStatusCodes, under cached_rc_raw.
     * Hosts are only ever added to the registry here, never removed.
     */
    fun refreshApiHosts(rawConfig: String?) {
        val orderedHosts =
            rawConfig
                ?: runCatching {
                    RemoteConfigProvider.config().getString(RemoteConfigProvider.API_HOSTS_KEY)
                }.getOrDefault("")

        val selectedConfig =
            if (orderedHosts.isBlank()) {
                apiHostPreferences().preferences.getString("cached_rc_raw", "") ?: ""
            } else {
                orderedHosts
            }

        if (!orderedHosts.isBlank()) {
            apiHostPreferences().preferences
                .edit()
                .putString("cached_rc_raw", orderedHosts)
                .apply()
        }

        // A malformed or blank config decodes to an empty list, leaving just the current host and
        // the two built-in hosts.
        val hosts =
            runCatching {
                ApiHostCodec.json.decodeFromString(ListSerializer(String.serializer()), selectedConfig)
            }.getOrDefault(emptyList())

        // Only distinct https hosts become candidates.
        val candidates =
            (listOf(ApiHostSelector.currentHost, "https://api.host-one.example", "https://api.host-two.example") + hosts)
                .map { host -> host.trim().trimEnd('/') }
                .filter { host -> host.toHttpUrlOrNull()?.scheme == "https" }
                .distinct()

        val registry = hostRegistry.value as ApiHostRegistry
        for (host in candidates) {
            // Checks and adds under the registry lock, so a host is skipped once the registry is
            // closed, when it is already listed, or when its state is RejectedHostState.
            synchronized(registry.lock) {
                if (!registry.closed &&
                    !registry.hosts.contains(host) &&
                    registry.hostStates.stateOf(host) !is RejectedHostState
                ) {
                    registry.hosts.add(host)
                }
            }
        }
    }

    /**
     * Fetches on IO. An ApiFailure is ignored and leaves the active configuration unchanged. On
     * success, all checks and writes happen while holding the manager's lock.
     */
    suspend fun refreshClientRoutingConfiguration(
        api: MovieBoxApi,
        manager: ClientRoutingConfigurationManager,
    ) {
        val result = withContext(Dispatchers.IO, FetchClientRoutingDocument(api, null))
        when (result) {
            is ApiFailure -> Unit
            is ApiSuccess -> {
                val document = result.data as ClientRoutingDocument
                synchronized(manager) {
                    // A local override takes priority, so remote documents are dropped while it is
                    // set.
                    if (manager.localOverride != null) {
                        return@synchronized
                    }
                    val configuration =
                        ClientRoutingValidator.validate(document, manager.defaultConfiguration)
                            ?: return@synchronized
                    // Only older versions are rejected. With active version 5, an incoming 4 is
                    // dropped, while another 5 is accepted.
                    if (configuration.version < manager.activeConfiguration.get().version) {
                        return@synchronized
                    }
                    val encoded =
                        try {
                            manager.json.encodeToString(ClientRoutingDocument.serializer(), document)
                        } catch (e: SerializationException) {
                            return@synchronized
                        } catch (e: IllegalArgumentException) {
                            return@synchronized
                        }
                    // commit is synchronous. The in-memory configuration is replaced only if the
                    // write returns true, so memory never runs ahead of the stored document.
                    val committed =
                        try {
                            manager.store.preferences
                                .edit()
                                .putString("last_known_good_document", encoded)
                                .commit()
                        } catch (e: RuntimeException) {
                            return@synchronized
                        }
                    if (committed) {
                        manager.activeConfiguration.set(configuration)
                    }
                }
            }
        }
    }

    fun contentRepository(): ContentRepository = content

    /**
     * Throws if called before onCreate has assigned container.
     */
    fun appContainer(): AppContainer = container

    /** Coil's default disk cache lives in cacheDir/image_cache. */
    fun prepareImageDiskCache() {
        // mkdirs simply returns false when the directory already exists, and that result is
        // ignored.
        File(cacheDir, "image_cache").mkdirs()
    }

    /**
     * Throws if the named asset does not exist. use closes the stream even on failure.
     */
    fun readBundledResolverScript(name: String): ByteArray =
        assets.open("resolvers/$name").use { it.readBytes() }

    fun apiHostPreferences(): ApiHostPreferences = preferencesLazy.value as ApiHostPreferences

    /**
     * When ActivityManager is unavailable, memoryInfo is never filled and the default bitmap
     * config is kept. The decoder depends on the platform: ImageDecoderDecoder on API 28 and
     * above, GifDecoder below.
     */
    override fun newImageLoader(): ImageLoader {
        val context = applicationContext
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager?.getMemoryInfo(memoryInfo)
        val builder =
            ImageLoader.Builder(context)
                .components {
                    if (Build.VERSION.SDK_INT >= 28) {
                        add(ImageDecoderDecoder.Factory())
                    } else {
                        add(GifDecoder.Factory())
                    }
                }
                .memoryCache(ImageCacheFactory(context, 2))
                .eventListenerFactory(ListenerFactory.DEFAULT)
        if (activityManager != null) {
            val totalMem = memoryInfo.totalMem
            // Devices with less than 4 GiB of memory decode bitmaps as RGB_565.
            if (totalMem > 0L && totalMem < 4294967296L) {
                builder.bitmapConfig(Bitmap.Config.RGB_565)
            }
        }
        return builder.build()
    }
}
