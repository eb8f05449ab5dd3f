/*
 * Implements BaseUniCloud for use when no service space is linked. Every operation fails with the
 * same SYSTEM_ERROR error. The promise-returning methods throw inside the executor, so the failure
 * comes through the returned promise, while connectWebSocket has no promise and throws straight to
 * its caller.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import uts.sdk.modules.DCloudUniWebsocket.SocketTask

open class DummyUniCloud : BaseUniCloud {
  constructor(options: UniCloudInitOptions): super() {
    this.config = options
  }

  override var config: UniCloudInitOptions

  /**
   * Created once when the object is constructed and reused, so every failed call carries this same
   * error instance.
   */
  private val _uniCloudUnsupportedError = createUniCloudError(
    "尚未关联uniCloud服务空间，请关联后再尝试调用uniCloud相关接口",
    ERROR_CODE["SYSTEM_ERROR"] as String
  )

  override fun callFunction (options: UniCloudCallFunctionOptions) : UTSPromise<UniCloudCallFunctionResult<UTSJSONObject>> {
    return UTSPromise(fun(_, _){
      throw this._uniCloudUnsupportedError
    })
  }

  override fun uploadFile (options: UniCloudUploadFileOptions) : UTSPromise<UniCloudUploadFileResult> {
    return UTSPromise(fun(_, _){
      throw this._uniCloudUnsupportedError
    })
  }

  override fun getTempFileURL (options: UniCloudGetTempFileURLOptions) : UTSPromise<UniCloudGetTempFileURLResult> {
    return UTSPromise(fun(_, _){
      throw this._uniCloudUnsupportedError
    })
  }

  override fun connectWebSocket (options: UniCloudConnectWebSocketOptions) : SocketTask {
    throw this._uniCloudUnsupportedError
  }
}
