package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test

class CallFunctionTest {
    /**
     * The shape callFunction1 parses a result into; a non-integer sum can't fill it.
     */
    class Sum(val sum: Int)

    private val uniCloud = newUniCloud()
    /**
     * a = 2 and b = 3, so the sum handler returns 5.
     */
    private val sum = UniCloudCallFunctionOptions("sum", obj("a" to 2, "b" to 3))

    /**
     * JUnit makes a new instance for each test, so the handler is registered again before every
     * test.
     */
    init {
        server.function("sum") { event, _ -> mapOf("sum" to event["a"] as Int + event["b"] as Int) }
    }

    @Test
    fun callFunction0ReturnsTheResultAndOnResponseSeesIt() {
        // The listener receives each response's res, either the result or the error.
        val seen = ArrayList<Any>()
        val listener: UniCloudResponseCallback = { seen.add(it.res) }
        uniCloud.onResponse(listener)
        val res = uniCloud.callFunction0(sum).value()
        assertEquals(5, res.result["sum"])
        assertEquals(listOf<Any>(res), seen)
        // After offResponse the second call is not recorded, so seen stays at one entry.
        uniCloud.offResponse(listener)
        uniCloud.callFunction0(sum).value()
        assertEquals(1, seen.size)
    }

    @Test
    fun callFunction1ParsesTheResultOrRejects() {
        assertEquals(5, uniCloud.callFunction1<Sum>(sum).value().result.sum)
        // {"sum": "five"} can't fill the Int field, so the typed call rejects.
        server.function("words") { _, _ -> mapOf("sum" to "five") }
        assertEquals("Failed to parse result", uniCloud.callFunction1<Sum>(UniCloudCallFunctionOptions("words")).error().errMsg)
    }

    @Test
    fun customClientInfoReachesTheFunction() {
        // The handler returns the context's clientInfo, so the result is the custom info itself.
        server.function("info") { _, context -> context["clientInfo"] }
        uniCloud.setCustomClientInfo(obj("appId" to "demo"))
        assertEquals("demo", uniCloud.callFunction0(UniCloudCallFunctionOptions("info")).value().result["appId"])
    }

    @Test
    fun aThrowingFunctionRejectsAndOnResponseSeesTheError() {
        // The thrown exception's message becomes errMsg, and the listener receives the same error
        // object that the call rejects with.
        server.function("broken") { _, _ -> throw IllegalStateException("out of stock") }
        val seen = ArrayList<Any>()
        uniCloud.onResponse { seen.add(it.res) }
        val error = uniCloud.callFunction0(UniCloudCallFunctionOptions("broken")).error()
        assertEquals("out of stock", error.errMsg)
        assertEquals(listOf<Any>(error), seen)
    }

    @Test
    fun anUnlinkedSpaceRejectsEveryCall() {
        // Neither option set is a linked space (provider "tencent" with a non-empty spaceId), so
        // both reject with the unlinked-space message.
        for (options in listOf(UniCloudInitOptions(provider = "aliyun", spaceId = "s"), UniCloudInitOptions(provider = "tencent", spaceId = ""))) {
            val error = uniCloud.init(options).callFunction0(sum).error()
            assertEquals("尚未关联uniCloud服务空间，请关联后再尝试调用uniCloud相关接口", error.errMsg)
        }
    }

    @Test
    fun concurrentAccessTokenFetchesSignInOnceAndAnExpiredTokenSignsInAgain() {
        // A fresh OAuth over its own Store starts with no token.
        val oauth = OAuth(OAuthProps(Store(), "token-space"))
        val before = server.signIns.get()
        // With a lifetime of 0 seconds, each token is already expired once it has been issued.
        server.tokenSeconds = 0
        val first = oauth.getAccessToken()
        val second = oauth.getAccessToken()
        // Both fetches start before either resolves, yet they share one sign-in: the count grows
        // by 1.
        assertEquals(first.value().accessToken, second.value().accessToken)
        assertEquals(before + 1, server.signIns.get())
        // After 5 ms the cached token has expired, so the third fetch signs in again and gets a
        // different token.
        Thread.sleep(5)
        assertNotEquals(first.value().accessToken, oauth.getAccessToken().value().accessToken)
        assertEquals(before + 2, server.signIns.get())
        // Restores the lifetime, since the server is shared with the other tests.
        server.tokenSeconds = 7200
    }

    @Test
    fun aStoreHoldingNoAccessTokenSignsIn() {
        // Store reads a missing token as "", and this override turns "" into null so the store
        // reports no token.
        val empty = object : Store() { override fun getAccessToken(): String? = super.getAccessToken()?.ifEmpty { null } }
        assertNotEquals("", OAuth(OAuthProps(empty, "token-space")).getAccessToken().value().accessToken)
    }
}
