/*
 * Exposes methods to a WebView-hosted resolver script and answers its asynchronous calls by
 * running a line of JavaScript through deliverJavascript. Network requests, server-quality batches
 * and CDN host checks are launched on an IO coroutine scope. Each of them replies through
 * globalThis.__resolverReceiveResponse with the request identifier and a JSON-encoded
 * ResolverBridgeResponse. Synchronous calls (persistent values, partial and final results) run
 * under lifecycleMonitor and do nothing, or return null or false, once cancel() has cleared
 * `active`. A session lock taken by acquireSessionLockAsync is held until releaseSessionLock with
 * the same identifier, and the private string helpers at the end validate every host taken from
 * script input.
 */
package com.community.newroom.data.resolver

import AB.Failure
import AB.Outcome
import AB.ResolverBridgeResponse
import AB.ResolverBridgeSecurity
import AB.ResolverBundle
import AB.ResolverCapabilityBodyEncoding
import AB.ResolverCapabilityRemoteDataSource
import AB.ResolverCapabilityRequest
import AB.ResolverDownloadQualityRepository
import AB.ResolverPersistentValueStore
import AB.ResolverProgressSession
import AB.ResolverPurpose
import AB.ResolverRequest
import AB.ResolverRequestBodyEncoding
import AB.ResolverResponseEncoding
import AB.ResolverSessionLocks
import AB.ServerQualityRepository
import AB.Success

import android.webkit.JavascriptInterface

import androidx.annotation.Keep

import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The final result goes into `completion` and partial results go to onPartialResultJson. The
 * Cronet and browser capabilities are optional and produce an error response when absent, while
 * the default capability is always present.
 */
@Keep
@OptIn(ExperimentalEncodingApi::class)
class ResolverJavascriptBridge(
    private val bundle: ResolverBundle,
    private val capabilityRemoteDataSource: ResolverCapabilityRemoteDataSource,
    private val cronetCapabilityRemoteDataSource: ResolverCapabilityRemoteDataSource?,
    private val browserCapabilityRemoteDataSource: ResolverCapabilityRemoteDataSource?,
    private val persistentValueStore: ResolverPersistentValueStore,
    private val serverQualityRepository: ServerQualityRepository,
    private val resolverDownloadQualityRepository: ResolverDownloadQualityRepository,
    private val purpose: ResolverPurpose,
    private val json: Json,
    private val completion: CompletableDeferred<String>,
    private val progressSession: ResolverProgressSession,
    private val onPartialResultJson: (String) -> Unit,
    private val deliverJavascript: (String) -> Unit,
    private val sessionLocks: ResolverSessionLocks = ResolverSessionLocks.shared,
) {
    /**
     * SupervisorJob keeps one failed job from cancelling the other bridge jobs, and cancel() stops
     * them all at once.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Guards `active` so that a synchronous bridge call either finishes before cancel() takes
     * effect or sees the bridge as inactive.
     */
    private val lifecycleMonitor = Any()
    /**
     * Only cancel() writes this flag, and it only ever sets it to false.
     */
    private var active = true
    /**
     * An entry means a session-lock acquisition for that identifier is waiting or holding the
     * lock. Completing its lease lets the holder unlock.
     */
    private val sessionReleases = ConcurrentHashMap<String, CompletableDeferred<Unit>>()
    /**
     * Identifiers already accepted by an async method. A repeated identifier is dropped with no
     * response, and identifiers stay reserved until cancel() clears the set.
     */
    private val pendingRequests = ConcurrentHashMap.newKeySet<String>()
    /**
     * Jobs started by recordServerResult, kept so awaitTrackedJobs can wait for outstanding result
     * recording.
     */
    private val completionJobs = ConcurrentHashMap.newKeySet<Job>()

    @JavascriptInterface
    fun requestAsync(requestIdentifier: String, requestJson: String) {
        executeRequestAsync(requestIdentifier, requestJson, capabilityRemoteDataSource)
    }

    @JavascriptInterface
    fun cronetRequestAsync(requestIdentifier: String, requestJson: String) {
        // With no Cronet capability, the error reply is sent at once on the calling thread. The
        // identifier is not reserved in pendingRequests on this path.
        val dataSource = cronetCapabilityRemoteDataSource
        if (dataSource == null) {
            deliverResponse(
                requestIdentifier,
                networkError("Cronet resolver capability is unavailable"),
            )
            return
        }
        executeRequestAsync(requestIdentifier, requestJson, dataSource)
    }

    @JavascriptInterface
    fun browserRequestAsync(requestIdentifier: String, requestJson: String) {
        val dataSource = browserCapabilityRemoteDataSource
        if (dataSource == null) {
            deliverResponse(
                requestIdentifier,
                networkError("Browser request capability is unavailable"),
            )
            return
        }
        executeRequestAsync(requestIdentifier, requestJson, dataSource)
    }

    @JavascriptInterface
    fun acquireSessionLockAsync(requestIdentifier: String) {
        // The lease is registered before the coroutine starts. A release that arrives before the
        // lock is obtained therefore still counts, and the lock is freed right after it is taken.
        val lease = CompletableDeferred<Unit>()
        synchronized(lifecycleMonitor) {
            // A second acquire for an identifier that already has a lease is ignored, so one
            // identifier never queues two lock holds.
            if (!active || sessionReleases.putIfAbsent(requestIdentifier, lease) != null) return
        }
        scope.launch {
            // runCatching also catches CancellationException, which onFailure rethrows after
            // failing the lease.
            runCatching { sessionLocks.lockInterruptibly() }
                .onSuccess {
                    try {
                        // Holds the shared lock until releaseSessionLock completes the lease or
                        // the scope is cancelled.
                        lease.await()
                    } catch (error: CancellationException) {
                        // Completing the lease on cancellation keeps anything awaiting it from
                        // waiting forever. The finally block unlocks in both cases.
                        lease.complete(Unit)
                        throw error
                    } finally {
                        sessionLocks.unlock()
                    }
                }
                .onFailure { error ->
                    lease.completeExceptionally(error)
                    if (error is CancellationException) throw error
                }
            // Removing the entry lets the identifier be used for a later acquire. This line is not
            // reached when cancellation was rethrown.
            sessionReleases.remove(requestIdentifier)
        }
    }

    @JavascriptInterface
    fun releaseSessionLock(requestIdentifier: String) {
        // An unknown identifier is a no-op, and a second release returns false from complete
        // without effect.
        sessionReleases[requestIdentifier]?.complete(Unit)
    }

    @JavascriptInterface
    fun readPersistentValue(key: String): String? {
        // Locks are taken in the order lifecycleMonitor, then the store lock, the same order as in
        // writePersistentValue.
        return synchronized(lifecycleMonitor) {
            if (!active) {
                null
            } else {
                synchronized(ResolverPersistentValueStore.lock) {
                    persistentValueStore.reader.read(key) as String?
                }
            }
        }
    }

    @JavascriptInterface
    fun writePersistentValue(key: String, value: String) {
        synchronized(lifecycleMonitor) {
            if (active) {
                synchronized(ResolverPersistentValueStore.lock) {
                    persistentValueStore.writer.write(key, value)
                }
            }
        }
    }

    @JavascriptInterface
    fun compareAndSetPersistentValue(key: String, expectedValue: String?, value: String): Boolean {
        return synchronized(lifecycleMonitor) {
            // The && short-circuits, so after cancel() this returns false without touching the
            // store.
            active && persistentValueStore.compareAndSet(key, expectedValue, value)
        }
    }

    @JavascriptInterface
    fun secureRandomBytes(length: Int): String {
        // Lengths outside 1..256 yield an empty string. For example, 32 bytes encode to 44
        // URL-safe Base64 characters including one padding character.
        if (length !in 1..256) return ""
        val bytes = ByteArray(length)
        ResolverBridgeSecurity.secureRandom.nextBytes(bytes)
        return Base64.UrlSafe.encode(bytes)
    }

    @JavascriptInterface
    fun rankServersAsync(
        requestIdentifier: String,
        providerIdentifier: String,
        serversJson: String,
        purposeIdentifier: String,
        mediaType: String,
    ) {
        if (!pendingRequests.add(requestIdentifier)) return
        scope.launch {
            val requests = runCatching {
                json.decodeFromString<List<QualityProbeRequest>>(serversJson)
            }
                .getOrElse {
                    deliverResponse(
                        requestIdentifier,
                        networkError("Resolver server quality batch is invalid"),
                    )
                    return@launch
                }
            // An entry is kept when its probe URL host, or its media URL host if the probe URL has
            // no valid https host, exactly equals a trusted host. Other entries are dropped
            // silently, so the results can be fewer than the inputs.
            val trustedRequests = requests.filter { request ->
                val host = request.probeUrl.httpsHostOrNull()
                    ?: request.mediaUrl.httpsHostOrNull()
                host != null &&
                    bundle.trustedHosts.any { trustedHost -> host == trustedHost }
            }
            val results = runCatching {
                // Uses the purposeIdentifier argument rather than the constructor's purpose.
                when (resolverPurpose(purposeIdentifier)) {
                    ResolverPurpose.PLAYBACK -> serverQualityRepository.measureBatch(
                        providerId = providerIdentifier,
                        requests = trustedRequests,
                        settings = if (mediaType == "movie") {
                            NetworkProfile.defaultQualityMeasurement
                        } else {
                            NetworkProfile.defaultSeriesQualityMeasurement
                        },
                        force = false,
                    )

                    ResolverPurpose.DOWNLOAD -> measureDownloadServerQualityBatch(
                        providerId = providerIdentifier,
                        requests = trustedRequests,
                    )
                }
            }
                .getOrElse {
                    deliverResponse(
                        requestIdentifier,
                        networkError("Resolver server quality measurement failed"),
                    )
                    return@launch
                }
            // The measurement payload carries its own httpCode of 200 inside the text of an outer
            // response that is also 200.
            val responseText = json.encodeToString(
                QualityMeasureResponse.serializer(),
                QualityMeasureResponse(
                    httpCode = 200,
                    results = results,
                ),
            )
            deliverResponse(
                requestIdentifier,
                ResolverBridgeResponse(
                    success = true,
                    code = 200,
                    text = responseText,
                    url = "",
                    contentType = "",
                    headers = emptyMap(),
                    bodyEncoding = "text",
                    isNetworkError = false,
                    error = "",
                ),
            )
        }
    }

    /**
     * Validation is all-or-nothing. Each id must have no surrounding whitespace and match the
     * server pattern, and each media URL must have a trusted https host. If any request fails,
     * every request is reported Unavailable; for example, three requests with one id " a" give
     * three Unavailable results.
     */
    private suspend fun measureDownloadServerQualityBatch(
        providerId: String,
        requests: List<QualityProbeRequest>,
    ): List<QualityMeasureResult> {
        val brokerRequests = requests.mapNotNull { request ->
            val serverId = request.id.trim()
            val streamHost = request.mediaUrl.httpsHostOrNull()
            when {
                request.id != serverId ||
                    !SERVER_IDENTIFIER_PATTERN.matches(serverId) ||
                    streamHost == null ||
                    !bundle.trustedHosts.any { host -> streamHost == host } -> null

                else -> ResolverDownloadServerQualityRequest(request.mediaUrl, id = serverId)
            }
        }
        if (brokerRequests.size != requests.size) {
            return requests.map { request ->
                QualityMeasureResult.Unavailable(request.id, "Resolver quality request is invalid")
            }
        }
        // Cancellation is rethrown so scope cancellation still propagates, while any other failure
        // becomes one Unavailable result per request.
        return try {
            resolverDownloadQualityRepository.measureBatch(
                providerId = providerId,
                requests = brokerRequests,
            )
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            brokerRequests.map { request ->
                QualityMeasureResult.Unavailable(request.id, "Resolver download server is unavailable")
            }
        }
    }

    /**
     * Hosts are normalized, invalid ones dropped, duplicates removed, then sorted before the cap
     * of 32, so the alphabetically first hosts are kept. For example, [" CDN.Example.com.",
     * "cdn.example.com"] becomes ["cdn.example.com"].
     */
    @JavascriptInterface
    fun assessCdnHostsAsync(requestIdentifier: String, mediaHostsJson: String) {
        if (!pendingRequests.add(requestIdentifier)) return
        scope.launch {
            val mediaHosts = runCatching {
                json.decodeFromString<List<String>>(mediaHostsJson)
            }
                .getOrElse {
                    deliverResponse(
                        requestIdentifier,
                        networkError("Resolver CDN assessment hosts are invalid"),
                    )
                    return@launch
                }
                .mapNotNull(String::normalizedNetworkHostOrNull)
                .distinct()
                .sorted()
                .take(MAXIMUM_CDN_ASSESSMENT_HOST_COUNT)
            val assessments = runCatching {
                // The provider comes from the bundle, not from the script.
                serverQualityRepository.assess(providerId = bundle.providerIdentifier, mediaHosts = mediaHosts)
            }
                .getOrElse {
                    deliverResponse(
                        requestIdentifier,
                        networkError("Resolver CDN assessment is unavailable"),
                    )
                    return@launch
                }
            deliverResponse(
                requestIdentifier,
                ResolverBridgeResponse(
                    success = true,
                    code = 200,
                    text = json.encodeToString(assessments),
                    url = "",
                    contentType = "",
                    headers = emptyMap(),
                    bodyEncoding = "text",
                    isNetworkError = false,
                    error = "",
                ),
            )
        }
    }

    @JavascriptInterface
    fun recordServerResult(resultJson: String) {
        // Sends no reply to the script. Malformed JSON, invalid fields and repository failures all
        // end the job quietly.
        trackCompletionJob {
            val result = runCatching {
                json.decodeFromString<ResolverServerResult>(resultJson)
            }.getOrElse { return@trackCompletionJob }
            if (
                !result.serverId.matches(SERVER_IDENTIFIER_PATTERN) ||
                result.mediaHost.normalizedNetworkHostOrNull() == null ||
                result.mediaHost != result.mediaHost.lowercase(Locale.US)
            ) return@trackCompletionJob
            runCatching {
                serverQualityRepository.recordResolverResult(
                    providerId = bundle.providerIdentifier,
                    serverId = result.serverId,
                    mediaHost = result.mediaHost,
                    success = result.success,
                    errorCode = result.errorCode,
                    qualityKey = result.qualityKey,
                )
            }
        }
    }

    @JavascriptInterface
    fun emitResult(resultJson: String) {
        synchronized(lifecycleMonitor) {
            // Results longer than 262,144 UTF-16 characters are dropped without notice.
            if (active && resultJson.length <= 262_144) onPartialResultJson(resultJson)
        }
    }

    // Messages logged by the resolver script are ignored.
    @JavascriptInterface
    fun log(message: String) {
    }

    /**
     * Only the first call that reaches completion.complete sets the result, and later calls have
     * no effect. A result over the size limit is replaced by a fixed error envelope.
     */
    @JavascriptInterface
    fun complete(resultJson: String) {
        synchronized(lifecycleMonitor) {
            if (!active) return
            val completedResultJson = resultJson.takeIf { it.length <= 262_144 }
                ?: RESULT_SIZE_ERROR_ENVELOPE
            completion.complete(completedResultJson)
        }
    }

    fun cancel() {
        // Clearing `active` under the monitor first makes any synchronous call that starts
        // afterwards a no-op.
        synchronized(lifecycleMonitor) { active = false }
        pendingRequests.clear()
        // Cancels in-flight requests and session-lock holders. Each lock holder's finally block
        // then unlocks.
        scope.cancel()
    }

    /**
     * Decodes the script's request, checks runtime-resource trust and the encodings, clamps the
     * timeout, runs the request and maps the outcome to a bridge response.
     */
    private suspend fun decodeAndExecute(
        request: String,
        capability: ResolverCapabilityRemoteDataSource,
    ): ResolverBridgeResponse {
        val command = try {
            json.decodeFromString<ResolverRequest>(request)
        } catch (e: SerializationException) {
            // Decode errors become network errors, and a missing or blank message becomes the
            // default text through networkError.
            return networkError(e.message.orEmpty())
        } catch (e: IllegalArgumentException) {
            return networkError(e.message.orEmpty())
        }
        // A runtime request is trusted only when exactly one bundled resource has its URL.
        val trustedRuntimeResource = if (command.purpose.equals("runtime", ignoreCase = true)) {
            bundle.runtimeResources.singleOrNull { it.requestUrl == command.url }
                ?: return networkError("Resolver runtime resource is not trusted")
        } else {
            null
        }
        // The body encoding must be "text" or "base64" in any case. Anything else is rejected
        // before any network call.
        val bodyEncoding = when {
            command.bodyEncoding.equals("text", ignoreCase = true) -> ResolverRequestBodyEncoding.TEXT
            command.bodyEncoding.equals("base64", ignoreCase = true) -> ResolverRequestBodyEncoding.BASE64
            else -> return networkError("Resolver request body encoding is not supported")
        }
        val providerIdentifier = bundle.providerIdentifier
        // Unlike the body encoding, an unrecognized response encoding quietly falls back to text.
        val responseEncoding = if (command.responseEncoding.equals("base64", ignoreCase = true)) {
            ResolverResponseEncoding.BASE64
        } else {
            ResolverResponseEncoding.TEXT
        }
        // Null, zero or negative values give no timeout, and larger values are capped. For
        // example, 90000 becomes 40000 while 5000 stays 5000.
        val timeout = (command.timeoutMilliseconds?.takeIf { it > 0L })
            ?.coerceAtMost(40_000L)
        val operation = ResolverCapabilityRequest(
            method = command.method,
            url = command.url,
            headers = command.headers,
            body = command.body,
            bodyEncoding = bodyEncoding,
            allowUntrustedRedirect = command.allowUntrustedRedirect,
            responseEncoding = responseEncoding,
            timeoutMilliseconds = timeout,
        )
        return when (
            val result = capability.execute(providerIdentifier, operation)
        ) {
            is Success -> {
                val trustedResource = trustedRuntimeResource
                if (trustedResource != null) {
                    val value = result.value
                    // Successful runtime responses must match the bundled size and SHA-256 digest.
                    if (value.success) {
                        // Undecodable Base64 yields null, which makes the check false. Only
                        // successful responses are checked, so a failed runtime response passes
                        // through unchanged.
                        val integrity = try {
                            when (value.bodyEncoding) {
                                ResolverCapabilityBodyEncoding.TEXT -> value.body.toByteArray(Charsets.UTF_8)
                                ResolverCapabilityBodyEncoding.BASE64 -> Base64.UrlSafe.decode(value.body)
                            }
                        } catch (_: IllegalArgumentException) {
                            null
                        }?.let { bytes ->
                            bytes.size == trustedResource.sizeBytes &&
                                MessageDigest.getInstance("SHA-256")
                                    .digest(bytes)
                                    .joinToString("") { byte -> "%02x".format(byte) } == trustedResource.sha256
                        } == true
                        if (!integrity) {
                            return networkError("Resolver runtime resource integrity check failed")
                        }
                    }
                }
                // Shadows the outer `result`, from here on meaning the successful capability
                // value.
                val result = result.value
                ResolverBridgeResponse(
                    success = result.success,
                    code = result.code,
                    text = result.body,
                    url = result.url,
                    contentType = result.contentType,
                    headers = result.headers,
                    bodyEncoding = if (result.bodyEncoding == ResolverCapabilityBodyEncoding.TEXT) "text" else "base64",
                    isNetworkError = false,
                    error = if (result.success) "" else "HTTP ${result.code}",
                )
            }

            is Failure -> networkError(result.error.toString())
        }
    }

    /**
     * The response is encoded to JSON and then encoded again as a JSON string literal, so the
     * script receives a string it must parse. The identifier is also emitted as a quoted literal,
     * for example abc becomes "abc".
     */
    private fun deliverResponse(requestIdentifier: String, response: ResolverBridgeResponse) {
        deliverJavascript(
            "globalThis.__resolverReceiveResponse(${json.encodeToString(requestIdentifier)}," +
                "${json.encodeToString(json.encodeToString(response))});",
        )
    }

    private fun executeRequestAsync(
        requestIdentifier: String,
        requestJson: String,
        capability: ResolverCapabilityRemoteDataSource,
    ) {
        // Reserving the identifier before launching means a duplicate call starts no second
        // request.
        if (!pendingRequests.add(requestIdentifier)) return
        scope.launch {
            deliverResponse(
                requestIdentifier,
                decodeAndExecute(requestJson, capability),
            )
        }
    }

    /**
     * Code 0 with isNetworkError true marks failures outside HTTP, unlike HTTP errors built in
     * decodeAndExecute.
     */
    private fun networkError(message: String): ResolverBridgeResponse = ResolverBridgeResponse(
        success = false,
        code = 0,
        text = "",
        url = "",
        contentType = "",
        headers = emptyMap(),
        bodyEncoding = "text",
        isNetworkError = true,
        error = message.ifBlank { "Resolver request failed" },
    )

    /**
     * Null or any value other than "download" (in any case) maps to PLAYBACK.
     */
    private fun resolverPurpose(purposeIdentifier: String?): ResolverPurpose =
        if (purposeIdentifier.equals("download", ignoreCase = true)) ResolverPurpose.DOWNLOAD else ResolverPurpose.PLAYBACK

    private fun trackCompletionJob(block: suspend () -> Unit) {
        // Starting lazily lets the job be added to the set and its removal handler installed
        // before it runs. A fast job therefore cannot finish and be removed before it was added.
        val job = scope.launch(start = CoroutineStart.LAZY) { block() }
        completionJobs.add(job)
        job.invokeOnCompletion {
            completionJobs.remove(job)
        }
        job.start()
    }

    suspend fun awaitTrackedJobs() {
        // Waits on a snapshot, so jobs started after this call are not awaited.
        completionJobs.toList().joinAll()
    }

    private companion object {
        const val LOG_TAG = "ResolverExecution"
        const val MAXIMUM_CDN_ASSESSMENT_HOST_COUNT = 32
        const val RESULT_SIZE_ERROR_ENVELOPE = "{\"ok\":false,\"error\":\"Resolver result exceeds bridge size limit\"}"
        /**
         * Allows 1 to 64 characters: a lowercase letter or digit first, then lowercase letters,
         * digits, "_" or "-". "server-1" passes, while "Server" and "_a" fail.
         */
        val SERVER_IDENTIFIER_PATTERN = Regex("^[a-z0-9][a-z0-9_-]{0,63}$")
    }
}

private fun String.httpsHostOrNull(): String? = runCatching {
    val uri = java.net.URI(this)
    val host = uri.host?.lowercase(Locale.US)
    host?.takeIf {
        uri.scheme.equals("https", ignoreCase = true) &&
            !host.startsWith("[") &&
            host.normalizedNetworkHostOrNull() == host
    }
}.getOrNull()

private fun String.normalizedNetworkHostOrNull(): String? {
    // Trims, lowercases and strips trailing dots before checking. Empty values, values over 253
    // characters, values with a colon and values with control characters are rejected.
    val value = trim().lowercase(Locale.US).trimEnd('.')
    if (
        value.isEmpty() ||
        value.length > 253 ||
        value.contains(':') ||
        value.any { character -> character.code < 0x20 || character.code == 0x7F }
    ) return null
    if (value.all { character -> character.isDigit() || character == '.' }) {
        val octets = value.split('.')
        return value.takeIf {
            octets.size == 4 &&
                octets.all { octet ->
                    octet.isNotEmpty() &&
                        octet.length <= 3 &&
                        octet.all(Char::isDigit) &&
                        octet.toIntOrNull() in 0..255 &&
                        (octet.length == 1 || octet[0] != '0')
                }
        }
    }
    // Any other value must split into labels of 1 to 63 letters, digits or hyphens that start and
    // end with a letter or digit. isLetterOrDigit also accepts non-ASCII letters, and "a..b" or
    // "-a.com" give null.
    val labels = value.split('.')
    return value.takeIf {
        labels.all { label ->
            label.isNotEmpty() &&
                label.length <= 63 &&
                label.none { character -> character == '*' || character.isWhitespace() } &&
                label.first().isLetterOrDigit() &&
                label.last().isLetterOrDigit() &&
                label.all { character -> character.isLetterOrDigit() || character == '-' }
        }
    }
}
