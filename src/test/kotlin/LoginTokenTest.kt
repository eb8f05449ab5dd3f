/*
 * Tests the login token flow. A function result holding newToken stores that token, emits it to
 * refresh-token listeners, sends it with later calls and decodes it into the current user info. An
 * expired token is dropped when the start callback runs.
 */
package uts.sdk.modules.DCloudUniCloudClient

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.util.Base64

class LoginTokenTest {
    private val uniCloud = newUniCloud()
    /**
     * Seconds since the epoch, an hour ahead; stored expiries are in milliseconds, this value
     * times 1000.
     */
    private val inAnHour = System.currentTimeMillis() / 1000 + 3600

    init {
        server.function("login") { event, _ ->
            val payload = """{"uid":"${event["uid"]}","role":["admin"],"permission":[],"exp":${event["exp"]}}"""
            // A three-part token whose middle part is the base64url JSON payload read by
            // internalGetCurrentUserInfo; the other two parts are fixed.
            val token = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray()) + ".sig"
            mapOf("newToken" to mapOf("token" to token, "tokenExpired" to (event["exp"] as Number).toLong() * 1000))
        }
        // Echoes the token the call carried in its context.
        server.function("whoami") { _, context -> mapOf("token" to context["uniIdToken"]) }
    }

    private fun login(uid: String, exp: Long) = uniCloud.callFunction0(UniCloudCallFunctionOptions("login", obj("uid" to uid, "exp" to exp))).value()

    @Test
    fun aNewTokenIsStoredEmittedAndSentWithTheNextCall() {
        val seen = ArrayList<UniCloudRefreshTokenEvent>()
        val listener: UniCloudRefreshTokenCallback = { seen.add(it) }
        uniCloud.onRefreshToken(listener)
        login("u1", inAnHour)
        // Exactly one event was emitted, carrying the expiry as milliseconds.
        assertEquals(inAnHour * 1000, seen.single().tokenExpired.toLong())
        val user = uniCloud.getCurrentUserInfo()
        // The user info is read from the payload: uid, role and exp times 1000.
        assertEquals(listOf("u1", listOf("admin"), inAnHour * 1000), listOf(user.uid, user.role, user.tokenExpired.toLong()))
        // The token stored by login goes out with the next call.
        assertEquals(seen[0].token, uniCloud.callFunction0(UniCloudCallFunctionOptions("whoami")).value().result["token"])
        uniCloud.offRefreshToken(listener)
        login("u2", inAnHour)
        // After offRefreshToken the second login emits nothing that is recorded.
        assertEquals(1, seen.size)
    }

    @Test
    fun anExpiredTokenIsDroppedAtStart() {
        // exp lies an hour in the past, yet the token is stored and read just the same.
        login("u3", inAnHour - 7200)
        assertEquals("u3", uniCloud.getCurrentUserInfo().uid)
        // Once the start callback runs, the expired token is gone and the user info falls back to
        // no uid, no roles and expiry 0.
        InitNeedLoginCallback()()
        val user = uniCloud.getCurrentUserInfo()
        assertNull(user.uid)
        assertEquals(0, user.role.size)
        assertEquals(0L, user.tokenExpired.toLong())
    }
}
