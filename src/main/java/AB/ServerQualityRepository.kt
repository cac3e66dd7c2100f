/*
 * Measures how quickly media servers answer and send data, and tallies resolver outcomes per media
 * host. Both repositories turn their requests into (id, URL) pairs for measureAll. measureAll
 * starts one IO coroutine per server on a client limited to the profile's timeout. measure asks
 * each server for a byte range of the sample size and reports the milliseconds to the response and
 * the bytes per second over the sample. ServerQualityRepository also keeps every result a resolver
 * records, and assess counts those results per host for one provider.
 */
package AB

import com.community.newroom.data.resolver.NetworkProfile
import com.community.newroom.data.resolver.QualityMeasureResult
import com.community.newroom.data.resolver.QualityProbeRequest
import com.community.newroom.data.resolver.ResolverDownloadServerQualityRequest
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.Serializable
import okhttp3.OkHttpClient
import okhttp3.Request

/** What the resolver results recorded for a media host: how many succeeded and how many failed. */
@Serializable
class CdnHostAssessment(val host: String, val successes: Int, val failures: Int)

class ResolverServerRecord(
    val providerId: String,
    val serverId: String,
    val mediaHost: String,
    val success: Boolean,
    val errorCode: String?,
    val qualityKey: String?,
)

/** Measures the servers a resolver offers for playback and keeps the results resolvers record. */
class ServerQualityRepository(private val client: OkHttpClient) {
    val records = ConcurrentLinkedQueue<ResolverServerRecord>()

    /** Each server is measured afresh (no measurement is kept), so force changes nothing. */
    suspend fun measureBatch(
        providerId: String,
        requests: List<QualityProbeRequest>,
        settings: NetworkProfile,
        force: Boolean,
    ): List<QualityMeasureResult> =
        client.measureAll(requests.map { it.id to (it.probeUrl.takeIf { url -> url.startsWith("https:", true) } ?: it.mediaUrl) }, settings)

    /**
     * A host with no records gets 0 and 0; for example, records a:ok and a:fail give a(1, 1).
     */
    fun assess(providerId: String, mediaHosts: List<String>): List<CdnHostAssessment> =
        mediaHosts.map { host ->
            val results = records.filter { it.providerId == providerId && it.mediaHost == host }
            CdnHostAssessment(host, results.count { it.success }, results.count { !it.success })
        }

    fun recordResolverResult(
        providerId: String,
        serverId: String,
        mediaHost: String,
        success: Boolean,
        errorCode: String?,
        qualityKey: String?,
    ) {
        records.add(ResolverServerRecord(providerId, serverId, mediaHost, success, errorCode, qualityKey))
    }
}

/** Measures the servers a resolver offers for downloads, at their media URLs. */
class ResolverDownloadQualityRepository(private val client: OkHttpClient) {
    suspend fun measureBatch(providerId: String, requests: List<ResolverDownloadServerQualityRequest>): List<QualityMeasureResult> =
        client.measureAll(requests.map { it.id to it.mediaUrl }, NetworkProfile.defaultQualityMeasurement)
}

/** Fetches each (id, url) at once: the time to the response and the rate of a sample of its body. */
private suspend fun OkHttpClient.measureAll(servers: List<Pair<String, String>>, profile: NetworkProfile) =
    coroutineScope {
        // callTimeout spans the whole call, body reading included, so a slow sample ends as
        // Unavailable.
        val measuring = newBuilder().callTimeout(profile.timeoutMilliseconds, TimeUnit.MILLISECONDS).build()
        // measure catches its own exceptions, so one failing server cancels no others; awaitAll
        // keeps the input order.
        servers.map { (id, url) -> async(Dispatchers.IO) { measuring.measure(id, url, profile.sampleBytes) } }.awaitAll()
    }

private fun OkHttpClient.measure(id: String, url: String, sampleBytes: Long): QualityMeasureResult =
    try {
        val started = System.nanoTime()
        // The Range end is inclusive: 1048576 sample bytes ask for bytes=0-1048575.
        newCall(Request.Builder().url(url).header("Range", "bytes=0-${sampleBytes - 1}").build()).execute().use { response ->
            val answered = System.nanoTime()
            // Any non-2xx answer, such as 416 for a range past the end, is reported with its code.
            if (!response.isSuccessful) {
                QualityMeasureResult.Unavailable(id, "HTTP ${response.code}")
            } else {
                val source = response.body!!.source()
                // Blocks until sampleBytes are buffered or the body ends; a short body is still
                // measured with what arrived.
                source.request(sampleBytes)
                val bytes = minOf(source.buffer.size, sampleBytes)
                // The elapsed time is at least 1 ns, so an instant sample does not divide by zero;
                // 500000 bytes in 0.25 s give 2000000 bytes/s.
                val seconds = (System.nanoTime() - answered).coerceAtLeast(1L) / 1e9
                // Latency uses integer division, so 1999999 ns counts as 1 ms.
                QualityMeasureResult.Measured(id, (answered - started) / 1_000_000, (bytes / seconds).toLong())
            }
        }
    } catch (e: Exception) {
        QualityMeasureResult.Unavailable(id, e.message ?: e.javaClass.simpleName)
    }
