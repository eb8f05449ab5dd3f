/*
 * Tests cloud objects through a caller written the way the app's compiler writes one, with each
 * method sending its name and arguments to the function named after the object. A result with
 * errCode 0 resolves; a non-zero errCode rejects.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CloudObjectTest {
    // As the app's compiler writes the caller of an imported object.
    class Calculator(obj: InternalUniCloudCloudObject) : InternalUniCloudCloudObjectCaller(obj) {
        /**
         * Sends {"method": "add", "params": [a, b]} to the calculator function.
         */
        fun add(a: Number, b: Number): UTSPromise<UTSJSONObject> = this._obj.callMethod("add", this._getArgs(a, b))
        fun divide(a: Number, b: Number): UTSPromise<UTSJSONObject> = this._obj.callMethod("divide", this._getArgs(a, b))
    }

    private val uniCloud = newUniCloud()

    init {
        // Serves only add, replying with errCode 0; any other method gets a string errCode and an
        // errMsg naming it.
        server.function("calculator") { event, _ ->
            val params = event["params"] as UTSArray<*>
            if (event["method"] == "add") mapOf("errCode" to 0, "sum" to params[0] as Int + params[1] as Int)
            else mapOf("errCode" to "METHOD_NOT_FOUND", "errMsg" to "no method " + event["method"])
        }
    }

    @Test
    fun aMethodReturnsWhatTheObjectComputed() {
        // errCode 0 resolves with the whole result, which here has sum 5.
        assertEquals(5, uniCloud.importObject("calculator", Calculator::class.java).add(2, 3).value()["sum"])
    }

    @Test
    fun aNonZeroErrCodeRejects() {
        // Passing options doesn't change the outcome: divide still reaches the same handler.
        val calculator = uniCloud.importObject("calculator", UniCloudImportObjectOptions(customUI = true), Calculator::class.java)
        val error = calculator.divide(1, 0).error()
        // A non-number errCode is kept as its string.
        assertEquals("METHOD_NOT_FOUND", error.errCode)
        assertEquals("no method divide", error.errMsg)
    }
}
