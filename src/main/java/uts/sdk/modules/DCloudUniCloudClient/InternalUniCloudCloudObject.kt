package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSPromise

/**
 * A cloud object: each method call runs the cloud function of its name with the method and its
 * params. A non-zero errCode in the result rejects.
 */
open class InternalUniCloudCloudObject(
  private val _client: UniCloudUnified,
  open val name: String,
  open val options: UniCloudImportObjectOptions
) {
  open fun callMethod(method: String, params: UTSArray<Any?>): UTSPromise<UTSJSONObject> {
    val data = UTSJSONObject(mapOf("method" to method, "params" to params))
    return this._client.callFunction(UniCloudCallFunctionOptions(this.name, data)).then { res ->
      val result = res.result
      val errCode = result["errCode"]
      // A missing errCode or a 0 resolves with the whole result. Any other code rejects, including
      // a string such as METHOD_NOT_FOUND.
      if (errCode != null && errCode != 0) {
        // A missing errMsg becomes an empty message.
        val errMsg = (result["errMsg"] ?: "") as String
        // A numeric code keeps its Number type. Any other code is turned into its string.
        throw if (errCode is Number) UniCloudError(errMsg, errCode) else UniCloudError(errMsg, errCode.toString())
      }
      result
    }
  }
}

/**
 * What the app's compiler extends for an imported object: its methods call _obj with _getArgs(...).
 */
open class InternalUniCloudCloudObjectCaller(open val _obj: InternalUniCloudCloudObject) {
  /**
   * The arguments keep their order, so the function reads the first one as params[0], the second
   * as params[1], and so on.
   */
  open fun _getArgs(vararg args: Any?): UTSArray<Any?> {
    return UTSArray(*args)
  }
}

open class UniCloudImportObjectLoadingOptions : UTSObject()

open class UniCloudImportObjectErrorOptions : UTSObject()
