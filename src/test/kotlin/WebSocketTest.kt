package uts.sdk.modules.DCloudUniCloudClient

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import uts.sdk.modules.DCloudUniWebsocket.CloseSocketOptions
import uts.sdk.modules.DCloudUniWebsocket.SendSocketMessageOptions
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class WebSocketTest {
    @Test
    fun theHandlerAnswersEachMessage() {
        server.webSocket("echo") { message, query -> query["prefix"].toString() + message.uppercase() }
        // This queue gathers the open event and the replies, which arrive from callbacks on other
        // threads.
        val received = LinkedBlockingQueue<Any>()
        val task = newUniCloud().connectWebSocket(UniCloudConnectWebSocketOptions("echo", obj("prefix" to "> ")))
        task.onMessage { received.add(it.data) }
        task.onOpen { received.add("open") }
        // Waiting for "open" first ensures both sends go out on an open socket.
        assertEquals("open", received.poll(10, TimeUnit.SECONDS))
        task.send(SendSocketMessageOptions("hello"))
        task.send(SendSocketMessageOptions("again"))
        // The replies come back in send order, each carrying the prefix from the query.
        assertEquals(listOf("> HELLO", "> AGAIN"), List(2) { received.poll(10, TimeUnit.SECONDS) })
        task.close(CloseSocketOptions())
    }
}
