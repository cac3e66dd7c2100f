/*
 * Runs the HTTP requests that resolver scripts describe and returns their answers as plain data.
 * execute turns anything that fetch throws into a Failure, so callers always get an Outcome. fetch
 * builds one request from the method, URL, headers and optional decoded body. It then sends that
 * request in a loop that follows redirects itself, checking each target host against trustedHosts
 * unless the request waives the check. The last response is read whole, and its body comes back as
 * text or URL-safe base64 with the matching encoding flag.
 */
package AB

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.io.encoding.Base64
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

sealed interface Outcome<out T>

class Success<out T>(val value: T) : Outcome<T>

class Failure(val error: Throwable) : Outcome<Nothing>

enum class ResolverRequestBodyEncoding { TEXT, BASE64 }

enum class ResolverResponseEncoding { TEXT, BASE64 }

enum class ResolverCapabilityBodyEncoding { TEXT, BASE64 }

class ResolverCapabilityRequest(
    val method: String,
    val url: String,
    val headers: Map<String, String>,
    val body: String?,
    val bodyEncoding: ResolverRequestBodyEncoding,
    val allowUntrustedRedirect: Boolean,
    val responseEncoding: ResolverResponseEncoding,
    val timeoutMilliseconds: Long?,
)

class ResolverCapabilityResponse(
    val success: Boolean,
    val code: Int,
    val body: String,
    val url: String,
    val contentType: String,
    val headers: Map<String, String>,
    val bodyEncoding: ResolverCapabilityBodyEncoding,
)

/**
 * Makes a resolver script's requests with the playback client, which follows no redirect itself: a
 * redirect is followed here when it leads to a trusted host, or to any host when the request allows
 * it. Base64 bodies use the URL-safe alphabet.
 */
class ResolverCapabilityRemoteDataSource(private val client: OkHttpClient, private val trustedHosts: List<String>) {
    /**
     * An IOException for an untrusted host or too many redirects, a bad URL and bad base64 all
     * come back as a Failure instead of being thrown.
     */
    fun execute(providerId: String, request: ResolverCapabilityRequest): Outcome<ResolverCapabilityResponse> =
        runCatching { fetch(request) }.fold({ Success(it) }, { Failure(it) })

    private fun fetch(request: ResolverCapabilityRequest): ResolverCapabilityResponse {
        val headers = request.headers.toHeaders()
        val body = request.body?.let {
            if (request.bodyEncoding == ResolverRequestBodyEncoding.BASE64) Base64.UrlSafe.decode(it) else it.toByteArray()
        }?.toRequestBody(headers["Content-Type"]?.toMediaTypeOrNull())
        // A per-request timeout builds a derived client that differs only in its call timeout, and
        // that timeout applies to each hop separately.
        val caller = request.timeoutMilliseconds?.let { client.newBuilder().callTimeout(it, TimeUnit.MILLISECONDS).build() } ?: client
        // The method is uppercased, so "post" works; OkHttp rejects a body on GET and a missing
        // body on POST, and that rejection ends as a Failure.
        var httpRequest = Request.Builder().url(request.url).headers(headers).method(request.method.uppercase(), body).build()
        // Each pass sends one request, so 20 passes allow 19 redirects; a 20th redirect answer
        // ends in "Too many redirects".
        repeat(MAXIMUM_REDIRECTS) {
            val response = caller.newCall(httpRequest).execute()
            // A relative Location such as "/next" is resolved against the current URL; one that
            // cannot be parsed gives null.
            val location = response.header("Location")?.let { httpRequest.url.resolve(it) }
            // A redirect status without a usable Location is returned as the final answer and is
            // not followed.
            if (!response.isRedirect || location == null) {
                return response.use {
                    val bytes = it.body!!.bytes()
                    // The whole body is read into memory, url is the last hop's, and repeated
                    // headers are joined with ", " under one name.
                    ResolverCapabilityResponse(
                        it.isSuccessful,
                        it.code,
                        if (request.responseEncoding == ResolverResponseEncoding.BASE64) Base64.UrlSafe.encode(bytes) else bytes.decodeToString(),
                        it.request.url.toString(),
                        it.header("Content-Type").orEmpty(),
                        it.headers.toMultimap().mapValues { (_, values) -> values.joinToString(", ") },
                        if (request.responseEncoding == ResolverResponseEncoding.BASE64) ResolverCapabilityBodyEncoding.BASE64 else ResolverCapabilityBodyEncoding.TEXT,
                    )
                }
            }
            response.close()
            // Hosts must match exactly: trusting "a.com" does not trust "cdn.a.com".
            if (!request.allowUntrustedRedirect && location.host !in trustedHosts) {
                throw IOException("Redirect to untrusted host ${location.host}")
            }
            // The next hop keeps the method, headers and body, so a POST is sent again as a POST.
            httpRequest = httpRequest.newBuilder().url(location).build()
        }
        throw IOException("Too many redirects")
    }

    private companion object {
        const val MAXIMUM_REDIRECTS = 20
    }
}
