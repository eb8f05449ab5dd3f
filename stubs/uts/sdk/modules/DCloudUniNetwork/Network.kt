// Stand-in for the app's network module (uts.sdk.modules.DCloudUniNetwork), written from its callers:
// real HTTP through the JDK's HttpClient. The system property uts.origin (README) points every URL's
// origin at this machine's stand-in server, keeping path and query.
package uts.sdk.modules.DCloudUniNetwork

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSMainThread
import java.lang.reflect.Type
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** The URL with its origin replaced by the uts.origin setting, when that is set. */
fun localURI(url: String): URI {
    val origin = System.getProperty("uts.origin") ?: return URI(url)
    val uri = URI(url)
    return URI(origin + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: ""))
}

class RequestOptions<T>(
    val url: String,
    val data: Any? = null,
    val header: UTSJSONObject? = null,
    val method: String? = "GET",
    val timeout: Number? = null,
    val dataType: String? = null,
    val success: ((RequestSuccess<T>) -> Unit)? = null,
    val fail: ((RequestFail) -> Unit)? = null
)

class RequestSuccess<T>(val data: T?, val statusCode: Int)

class RequestFail(val errMsg: String)

class RequestNetworkListener<T>(val options: RequestOptions<T>, val type: Type, val clzName: String)

class NetworkManager {
    private val client = HttpClient.newHttpClient()

    /** Any answer with a JSON body succeeds, whatever its status; no answer fails. */
    @Suppress("UNCHECKED_CAST")
    fun <T> request(options: RequestOptions<T>, listener: RequestNetworkListener<T>) {
        val body = if (options.data == null) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofString(JSON.stringify(options.data))
        // No timeout is set on the request, so options.timeout has no effect in this stub, unlike
        // uni.request, which fails a request that runs past it.
        val request = HttpRequest.newBuilder(localURI(options.url)).method(options.method ?: "GET", body).header("Content-Type", "application/json")
        options.header?.toMap()?.forEach { (name, value) -> if (value != null) request.header(name, value.toString()) }
        client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString()).whenComplete { response, error ->
            UTSMainThread.execute {
                val data = response?.let { runCatching { JSON.parse(it.body()) }.getOrNull() }
                if (data != null) options.success?.invoke(RequestSuccess(data as T, response.statusCode()))
                else options.fail?.invoke(RequestFail("request:fail " + (error?.message ?: "no JSON answer")))
            }
        }
    }

    companion object {
        private val instance = NetworkManager()
        fun getInstance() = instance
    }
}
