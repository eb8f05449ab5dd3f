package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import uts.sdk.modules.DCloudUniWebsocket.SocketTask

/**
 * Joins UniCloud to the client of its space: a linked space (provider "tencent" with a spaceId)
 * gets TencentUniCloud, any other DummyUniCloud.
 */
open class UniCloudUnified(options: UniCloudInitOptions) {
  open var config: UniCloudInitOptions = options
  /**
   * The client is chosen once, at construction. A provider other than tencent, or a tencent space
   * with an empty spaceId, gets DummyUniCloud, and changing config later does not switch it.
   */
  open val client: BaseUniCloud = if (options.provider == "tencent" && options.spaceId != "") TencentUniCloud(options) else DummyUniCloud(options)
  open val responseEventEmitter = EventEmitter<UniCloudResponseEvent>()
  open val refreshTokenEventEmitter = EventEmitter<UniCloudRefreshTokenEvent>()
  /**
   * Starts as an empty object, so clientInfo is sent even before setCustomClientInfo is called.
   */
  private var _clientInfo = UTSJSONObject()

  open fun setCustomClientInfo(info: UTSJSONObject) {
    // Replaces any earlier info rather than merging with it.
    this._clientInfo = info
  }

  /**
   * Sends the data with the client info and the stored login token. A result holding newToken
   * stores that token and emits it as a refreshToken event.
   */
  open fun callFunction(options: UniCloudCallFunctionOptions): UTSPromise<UniCloudCallFunctionResult<UTSJSONObject>> {
    // The caller's data is nested under data. The token sent is whichever one is stored at call
    // time, which is null before login.
    val data = UTSJSONObject(mapOf("data" to options.data, "clientInfo" to this._clientInfo, "uniIdToken" to uniIdToken))
    return this.client.callFunction(UniCloudCallFunctionOptions(options.name, data)).then { res ->
      val newToken = res.result["newToken"] as UTSJSONObject?
      if (newToken != null) {
        // A newToken without a string token or a numeric tokenExpired throws inside then, and the
        // call fails.
        val token = newToken["token"] as String
        val tokenExpired = newToken["tokenExpired"] as Number
        // The token and its expiry are stored before the event is emitted, so listeners that read
        // the stored token see the new one.
        uniIdToken = token
        uniIdTokenExpired = tokenExpired
        this.refreshTokenEventEmitter.emit("refreshToken", UniCloudRefreshTokenEvent(token, tokenExpired))
      }
      // The result is returned unchanged, newToken included.
      res
    }
  }

  open fun uploadFile(options: UniCloudUploadFileOptions): UTSPromise<UniCloudUploadFileResult> {
    return this.client.uploadFile(options)
  }

  open fun getTempFileURL(options: UniCloudGetTempFileURLOptions): UTSPromise<UniCloudGetTempFileURLResult> {
    return this.client.getTempFileURL(options)
  }

  /**
   * clazz is the app's caller class; it is built around the cloud object of that name.
   */
  open fun <T : InternalUniCloudCloudObjectCaller> importObject(name: String, options: UniCloudImportObjectOptions, clazz: Class<T>): T {
    // clazz must have a public constructor that takes exactly one InternalUniCloudCloudObject;
    // otherwise getConstructor throws NoSuchMethodException.
    return clazz.getConstructor(InternalUniCloudCloudObject::class.java).newInstance(InternalUniCloudCloudObject(this, name, options))
  }

  open fun connectWebSocket(options: UniCloudConnectWebSocketOptions): SocketTask {
    return this.client.connectWebSocket(options)
  }
}
