// Stand-in for the cloud service space that the client talks to (not the real service): anonymous
// sign-in with expiring tokens, cloud functions registered by name by whoever starts it, a
// database function over in-memory collections, file storage in a temporary folder and WebSocket
// handlers, on a free loopback port.
package standin

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.javalin.Javalin
import io.javalin.http.Context
import uts.sdk.modules.DCloudUniCloudClient.DATABASE_FUNCTION_NAME
import java.net.URLEncoder
import java.nio.file.Files
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class StandInServer {
    /** Lifetime of the access tokens handed out from now on. */
    @Volatile var tokenSeconds = 7200
    val signIns = AtomicInteger()
    private val tokens = ConcurrentHashMap<String, Long>()
    private val functions = ConcurrentHashMap<String, (event: UTSJSONObject, context: UTSJSONObject) -> Any?>()
    private val socketHandlers = ConcurrentHashMap<String, (message: String, query: UTSJSONObject) -> String>()
    private val database = StandInDatabase()
    private val storage = Files.createTempDirectory("standin-storage")
    private val app = Javalin.create()
    val origin: String get() = "http://127.0.0.1:" + app.port()

    private class Refused(val code: String, message: String) : Exception(message)

    fun function(name: String, handler: (event: UTSJSONObject, context: UTSJSONObject) -> Any?) { functions[name] = handler }

    fun webSocket(name: String, handler: (message: String, query: UTSJSONObject) -> String) { socketHandlers[name] = handler }

    fun stop() { app.stop() }

    private fun body(ctx: Context) = JSON.parse(ctx.body()) as UTSJSONObject

    /** Answers the handler's value as JSON, or {error, error_description} when it throws. */
    private fun answer(ctx: Context, signedIn: Boolean, handler: (UTSJSONObject) -> Any?) {
        ctx.contentType("application/json")
        try {
            val expiry = tokens[ctx.header("authorization")?.substringAfter(' ') ?: ""]
            if (signedIn && (expiry == null || expiry < System.currentTimeMillis())) throw Refused("INVALID_TOKEN", "access token is unknown or expired")
            ctx.result(JSON.stringify(handler(body(ctx))))
        } catch (e: Exception) {
            ctx.status(if (e is Refused) 401 else 400)
            ctx.result(JSON.stringify(mapOf("error" to ((e as? Refused)?.code ?: "FUNCTION_EXECUTE_FAIL"), "error_description" to (e.message ?: e.toString()))))
        }
    }

    init {
        function(DATABASE_FUNCTION_NAME) { event, _ -> database.run(event) }
        app.post("/auth/v1/signin/anonymously") { ctx ->
            answer(ctx, false) {
                signIns.incrementAndGet()
                val token = UUID.randomUUID().toString()
                tokens[token] = System.currentTimeMillis() + tokenSeconds * 1000L
                mapOf("access_token" to token, "expires_in" to tokenSeconds, "token_type" to "Bearer")
            }
        }
        app.post("/v1/functions/{name}") { ctx ->
            answer(ctx, true) { body ->
                val function = functions[ctx.pathParam("name")] ?: throw Refused("FUNCTION_NOT_FOUND", "no function " + ctx.pathParam("name"))
                val context = UTSJSONObject(mapOf("clientInfo" to body["clientInfo"], "uniIdToken" to body["uniIdToken"]))
                mapOf("result" to function(body["data"] as UTSJSONObject? ?: UTSJSONObject(), context), "requestId" to UUID.randomUUID().toString())
            }
        }
        app.post("/v1/storage/upload") { ctx ->
            answer(ctx, true) { body ->
                val cloudPath = body["cloudPath"] as String
                Files.write(storage.resolve(URLEncoder.encode(cloudPath, "UTF-8")), Base64.getDecoder().decode(body["fileContent"] as String))
                mapOf("fileID" to "cloud://$cloudPath")
            }
        }
        // These temporary URLs never expire, and the file route below serves them without any
        // token. The real service's temporary URLs lapse after a set time.
        app.post("/v1/storage/temp-url") { ctx ->
            answer(ctx, true) { body ->
                mapOf("fileList" to (body["fileList"] as UTSArray<*>).map { fileID ->
                    mapOf("fileID" to fileID, "tempFileURL" to origin + "/v1/storage/file?cloudPath=" + URLEncoder.encode((fileID as String).removePrefix("cloud://"), "UTF-8"))
                })
            }
        }
        app.get("/v1/storage/file") { ctx ->
            val file = storage.resolve(URLEncoder.encode(ctx.queryParam("cloudPath") ?: "", "UTF-8"))
            if (Files.exists(file)) ctx.result(Files.readAllBytes(file)) else ctx.status(404)
        }
        app.ws("/v1/websocket") { ws ->
            ws.onMessage { ctx ->
                val handler = socketHandlers[ctx.queryParam("name")]
                val query = JSON.parse(ctx.queryParam("query") ?: "{}") as UTSJSONObject
                ctx.send(if (handler == null) "no WebSocket handler " + ctx.queryParam("name") else handler(ctx.message(), query))
            }
        }
        app.start("127.0.0.1", 0)
    }
}
