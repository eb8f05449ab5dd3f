package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.await
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.assertThrows
import standin.StandInServer

// Test helpers: one stand-in server for the whole run, and waits for a promise's outcome.
val server: StandInServer by lazy { StandInServer().also { System.setProperty("uts.origin", it.origin) } }

/**
 * Reading server first starts it and sets uts.origin, so this client's requests reach it.
 */
fun newUniCloud(): UniCloud = server.let { UniCloud(UniCloudInitOptions(provider = "tencent", spaceId = "test-space")) }

/**
 * Waits at most 10 seconds.
 */
fun <T> UTSPromise<T>.value(): T = runBlocking { withTimeout(10000) { await() } }

fun UTSPromise<*>.error(): UniCloudError = assertThrows { value() }

fun obj(vararg pairs: Pair<String, Any?>) = UTSJSONObject(mapOf(*pairs))
