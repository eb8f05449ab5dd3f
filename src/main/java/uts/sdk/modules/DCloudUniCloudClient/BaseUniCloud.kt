/*
 * Defines the contract each provider client meets so UniCloudUnified can forward calls without
 * knowing the provider. UniCloudUnified picks one implementation per init: a linked space gets
 * TencentUniCloud, any other gets DummyUniCloud. uploadFile, getTempFileURL and connectWebSocket
 * are passed straight through, while callFunction is reached only through
 * UniCloudUnified.callFunction, which first wraps the data with client info and token.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSPromise
import uts.sdk.modules.DCloudUniWebsocket.SocketTask

/**
 * What every provider client does for UniCloudUnified.
 */
abstract class BaseUniCloud {
  /**
   * The init options the client was built from; TencentUniCloud uses its spaceId as the OAuth env.
   */
  abstract var config: UniCloudInitOptions
  /**
   * Resolves with the function's result object and the requestId, or rejects with the call's
   * error.
   */
  abstract fun callFunction(options: UniCloudCallFunctionOptions): UTSPromise<UniCloudCallFunctionResult<UTSJSONObject>>
  abstract fun uploadFile(options: UniCloudUploadFileOptions): UTSPromise<UniCloudUploadFileResult>
  abstract fun getTempFileURL(options: UniCloudGetTempFileURLOptions): UTSPromise<UniCloudGetTempFileURLResult>
  abstract fun connectWebSocket(options: UniCloudConnectWebSocketOptions): SocketTask
}

/**
 * TencentUniCloud URL-encodes name and the JSON of query into the socket URL; a null query is sent
 * as {}.
 */
open class UniCloudConnectWebSocketOptions(open var name: String, open var query: UTSJSONObject? = null) : UTSObject()

abstract class InternalUniCloudConfig {
  abstract var isDev: Boolean
  abstract var spaceList: String
  abstract var debuggerInfo: String?
  abstract var secureNetworkEnable: Boolean
  abstract var secureNetworkConfig: String?
}

open class UniCloudDebuggerInfo : UTSObject()
