/*
 * Serializable messages for ranking servers: probe requests in, measured or unavailable results
 * out, and per-server reports. Probe and media URLs default to empty and the report's codes to
 * null, so those keys may be absent from the JSON. Results form a sealed hierarchy, so each
 * encoded result carries a type discriminator holding its SerialName, measured or unavailable.
 */
package com.community.newroom.data.resolver

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A server a resolver script asks to rank: its id, the URL to probe and its media URL. */
@Serializable
class QualityProbeRequest(val id: String, val probeUrl: String = "", val mediaUrl: String = "")

/** How a server is measured: the longest wait and the body sample read. */
class NetworkProfile(val timeoutMilliseconds: Long, val sampleBytes: Long) {
    companion object {
        /**
         * 8,000 ms with 512 × 1024 = 524,288 bytes by default; the series profile uses 5,000 ms
         * and 262,144 bytes.
         */
        val defaultQualityMeasurement = NetworkProfile(8_000L, 512L * 1024)
        val defaultSeriesQualityMeasurement = NetworkProfile(5_000L, 256L * 1024)
    }
}

@Serializable
sealed class QualityMeasureResult {
    abstract val id: String

    /** latencyMilliseconds: time to the response; bytesPerSecond: the rate its body sample came at. */
    @Serializable
    @SerialName("measured")
    class Measured(override val id: String, val latencyMilliseconds: Long, val bytesPerSecond: Long) : QualityMeasureResult()

    @Serializable
    @SerialName("unavailable")
    class Unavailable(override val id: String, val reason: String) : QualityMeasureResult()
}

@Serializable
class QualityMeasureResponse(val httpCode: Int, val results: List<QualityMeasureResult>)

class ResolverDownloadServerQualityRequest(val mediaUrl: String, val id: String)

/** What a resolver script reports about one server it used. */
@Serializable
class ResolverServerResult(
    val serverId: String,
    val mediaHost: String,
    val success: Boolean,
    val errorCode: String? = null,
    val qualityKey: String? = null,
)
