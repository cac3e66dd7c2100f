package AB

import java.io.IOException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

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
    private val json = Json { ignoreUnknownKeys = true }

    /** The client routing document; a transport failure, an error status or an unreadable body is an ApiFailure. */
    fun fetchClientRoutingDocument(): Any =
        try {
            val request =
                Request.Builder()
                    .url(ApiHostSelector.currentHost.trimEnd('/') + ROUTING_PATH)
                    .header("X-Client-Info", staticHeaderValue.headerValue())
                    .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    ApiFailure(response.code)
                } else {
                    ApiSuccess(json.decodeFromString(ClientRoutingDocument.serializer(), response.body!!.string()))
                }
            }
        } catch (e: IOException) {
            ApiFailure(e)
        } catch (e: SerializationException) {
            ApiFailure(e)
        } catch (e: IllegalArgumentException) {
            ApiFailure(e)
        }

    companion object {
        const val ROUTING_PATH = "/client/routing"
    }
}

class ApiSuccess(val value: Any?)

class ApiFailure(val error: Any?)

class ApiCallbacks

class ApiRepository(val api: MovieBoxApi)
