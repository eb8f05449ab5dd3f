// Stand-in for the app's WebSocket module (uts.sdk.modules.DCloudUniWebsocket), written from its
// callers: a real WebSocket client (the JDK's); the uts.origin setting points it at this machine.
package uts.sdk.modules.DCloudUniWebsocket

import io.dcloud.uts.UTSMainThread
import uts.sdk.modules.DCloudUniNetwork.localURI
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage

/**
 * Opens a JDK WebSocket to the localURI address with http swapped for ws, joins text fragments
 * into one message, posts open and message callbacks to UTSMainThread, and chains sends and close
 * on one future in call order.
 */
class ConnectSocketOptions(val url: String)

class OnSocketMessageCallbackResult(val data: Any)

class SendSocketMessageOptions(val data: Any)

class CloseSocketOptions(val code: Number? = 1000, val reason: String? = "")

fun connectSocket(options: ConnectSocketOptions): SocketTask = SocketTask(options.url)

class SocketTask(url: String) {
    private var opened = false
    private var openCallback: (Any) -> Unit = {}
    private var messageCallback: (OnSocketMessageCallbackResult) -> Unit = {}
    private val text = StringBuilder()
    private var socket: CompletableFuture<WebSocket> = HttpClient.newHttpClient().newWebSocketBuilder()
        .buildAsync(URI(localURI(url).toString().replaceFirst("http", "ws")), object : WebSocket.Listener {
            override fun onOpen(webSocket: WebSocket) {
                webSocket.request(1)
                synchronized(this@SocketTask) {
                    opened = true
                    val callback = openCallback
                    UTSMainThread.execute { callback(Unit) }
                }
            }

            override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
                text.append(data)
                if (last) {
                    val message = text.toString()
                    text.setLength(0)
                    UTSMainThread.execute { messageCallback(OnSocketMessageCallbackResult(message)) }
                }
                webSocket.request(1)
                return null
            }
        })

    @Synchronized
    fun onOpen(callback: (Any) -> Unit) {
        openCallback = callback
        if (opened) UTSMainThread.execute { callback(Unit) }
    }

    fun onMessage(callback: (OnSocketMessageCallbackResult) -> Unit) {
        messageCallback = callback
    }

    @Synchronized
    fun send(options: SendSocketMessageOptions) {
        socket = socket.thenCompose { it.sendText(options.data.toString(), true) }
    }

    @Synchronized
    fun close(options: CloseSocketOptions) {
        socket = socket.thenCompose { it.sendClose(options.code?.toInt() ?: 1000, options.reason ?: "") }
    }
}
