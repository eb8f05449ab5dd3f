// The host's part, as an app would do it: starts the stand-in server, points the network setting
// at it, registers one function, calls it through UniCloud and prints the result.
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.await
import kotlinx.coroutines.runBlocking
import standin.StandInServer
import uts.sdk.modules.DCloudUniCloudClient.UniCloud
import uts.sdk.modules.DCloudUniCloudClient.UniCloudCallFunctionOptions
import uts.sdk.modules.DCloudUniCloudClient.UniCloudInitOptions

fun main() {
    val server = StandInServer()
    System.setProperty("uts.origin", server.origin)
    // The event's numbers arrive as Number, so each is converted with toInt before adding: a of 2
    // and b of 3 give a sum of 5.
    server.function("sum") { event, _ -> mapOf("sum" to (event["a"] as Number).toInt() + (event["b"] as Number).toInt()) }
    val uniCloud = UniCloud(UniCloudInitOptions(provider = "tencent", spaceId = "example-space"))
    // runBlocking waits on await, so main prints and stops the server only after the call has
    // settled.
    val res = runBlocking { uniCloud.callFunction0(UniCloudCallFunctionOptions("sum", UTSJSONObject(mapOf("a" to 2, "b" to 3)))).await() }
    println(res.result)
    server.stop()
}
