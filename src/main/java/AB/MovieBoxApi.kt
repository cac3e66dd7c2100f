/*
 * Blocking HTTP access to the backend's JSON documents. Every public fetch builds a URL from
 * ApiHostSelector.currentHost plus path segments, then sends a GET with an X-Client-Info header.
 * It decodes the body with kotlinx.serialization. Results come back as ApiResult, so callers
 * branch on ApiSuccess or ApiFailure instead of catching exceptions. Of the constructor values,
 * only client and staticHeaderValue take part in a request here.
 */
package AB

import java.io.IOException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import shared.ApiFailure
import shared.ApiResult
import shared.ApiSuccess
import shared.EpisodeInfo
import shared.EpisodeResolution
import shared.SubtitleTrack

/** The app's backend API, reached at the current API host. */
class MovieBoxApi(
    val clientInfo: ClientInfo,
    val staticHeaderValue: ClientInfo,
    val client: OkHttpClient,
    val cronetCallFactory: CronetCallFactory?,
    val analyticsReporter: NetworkRequestAnalyticsReporter,
    val firstValue: () -> Any?,
    val secondValue: () -> Any?,
    val advertisingIdentifier: () -> Any?,
    val thirdValue: () -> Any?,
    val regionHeader: () -> Any?,
    val routingSnapshot: () -> Any?,
    val callbacks: ApiCallbacks,
) {
    /**
     * Ignores unknown keys, so extra fields in a response do not turn a good reply into a
     * SerializationException.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** The client routing document; a transport failure, an error status or an unreadable body is an ApiFailure. */
    fun fetchClientRoutingDocument(): ApiResult<ClientRoutingDocument> =
        fetch(ClientRoutingDocument.serializer(), *ROUTING_PATH.split('/').drop(1).toTypedArray())

    /** The streams of one episode. */
    fun fetchEpisodeStreams(subjectId: String, season: Int, episode: Int): ApiResult<EpisodeResolution> =
        fetch(EpisodeResolution.serializer(), "subject", subjectId, "play", "$season", "$episode")

    /** The captions of one episode. */
    fun fetchSubjectCaptions(subjectId: String, season: Int, episode: Int): ApiResult<List<SubtitleTrack>> =
        fetch(ListSerializer(SubtitleTrack.serializer()), "subject", subjectId, "captions", "$season", "$episode")

    /** The episodes of a series. */
    fun fetchEpisodes(subjectId: String): ApiResult<List<EpisodeInfo>> =
        fetch(ListSerializer(EpisodeInfo.serializer()), "subject", subjectId, "episodes")

    /** A document at the current API host; failures as for the routing document. */
    private fun <T> fetch(serializer: KSerializer<T>, vararg segments: String): ApiResult<T> =
        try {
            // The host is read fresh on every request. addPathSegment percent-encodes each
            // segment, so a subjectId containing a slash stays one segment. For example, subject
            // 42, season 2, episode 5 gives host/subject/42/play/2/5. A malformed host makes
            // toHttpUrl throw IllegalArgumentException, which is caught below.
            val url = ApiHostSelector.currentHost.toHttpUrl().newBuilder().apply { segments.forEach { addPathSegment(it) } }.build()
            // headerValue is computed for each request. The Request builder defaults to GET.
            val request = Request.Builder().url(url).header("X-Client-Info", staticHeaderValue.headerValue()).build()
            // execute blocks the calling thread until the response arrives. use closes the
            // response on every path, including decode failures.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // Any status outside 200 to 299 becomes a failure carrying the code, and the
                    // body is never read.
                    ApiFailure(response.code)
                } else {
                    // string reads the whole body into memory before decoding.
                    ApiSuccess(json.decodeFromString(serializer, response.body!!.string()))
                }
            }
        } catch (e: IOException) {
            // Network failures and timeouts, raised by execute or while reading the body.
            ApiFailure(e)
        } catch (e: SerializationException) {
            // SerializationException is a subclass of IllegalArgumentException. It must stay above
            // the next catch to be handled here, though both produce the same kind of ApiFailure.
            ApiFailure(e)
        } catch (e: IllegalArgumentException) {
            // Reached by a malformed host string in toHttpUrl.
            ApiFailure(e)
        }

    companion object {
        /**
         * Split on slashes with the leading empty piece dropped, this gives the segments client
         * and routing. Passing the path whole would encode its slashes.
         */
        const val ROUTING_PATH = "/client/routing"
    }
}

class ApiCallbacks

class ApiRepository(val api: MovieBoxApi)
