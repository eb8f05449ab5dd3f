/*
 * Client of a linked space, where each operation becomes an authenticated POST through one OAuth
 * instance. callFunction, getTempFileURL and uploadFile map their options to a request body and
 * read the reply's fields into result objects. uploadFile reads the whole local file first, sends
 * it base64-encoded and reports progress only after the reply has arrived. connectWebSocket builds
 * a wss URL from the OAuth base URL and does not go through the OAuth request path.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.await
import io.dcloud.uts.wrapUTSPromise
import uts.sdk.modules.DCloudUniWebsocket.ConnectSocketOptions
import uts.sdk.modules.DCloudUniWebsocket.SocketTask
import uts.sdk.modules.DCloudUniWebsocket.connectSocket
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.Base64

/**
 * The client of a linked space (provider "tencent"): signs in anonymously with OAuth (env = spaceId)
 * and sends every call through OAuth._request with the access token.
 */
open class TencentUniCloud(override var config: UniCloudInitOptions) : BaseUniCloud() {
  /**
   * One OAuth per client over its own in-memory Store, so the access token it fetches is reused by
   * every later call of this client.
   */
  private val _oauth = OAuth(OAuthProps(Store(), config.spaceId))

  private fun _request(action: String, data: UTSJSONObject): UTSPromise<UTSJSONObject> {
    // Each request is a POST with withAccessToken set, so every call carries the OAuth access
    // token.
    return this._oauth._request(action, data, OAuthRequestOptions("POST", true))
  }

  override fun callFunction(options: UniCloudCallFunctionOptions): UTSPromise<UniCloudCallFunctionResult<UTSJSONObject>> {
    // A null data is sent as {}; the reply's result and optional requestId become the call result.
    return this._request("/v1/functions/" + options.name, options.data ?: UTSJSONObject()).then { res ->
      UniCloudCallFunctionResult(res["result"] as UTSJSONObject, res["requestId"] as String?)
    }
  }

  /**
   * Progress is reported once the whole file has been sent.
   */
  override fun uploadFile(options: UniCloudUploadFileOptions): UTSPromise<UniCloudUploadFileResult> {
    // Runs the block as a coroutine so the request can be awaited, and any exception thrown inside
    // rejects the promise.
    return wrapUTSPromise {
      val content = try {
        // Reads the whole file into memory before sending; the upload request carries it all at
        // once.
        File(options.filePath).readBytes()
      } catch (e: IOException) {
        // A read failure rejects with the UPLOAD_FAILED code and the exception's text as errMsg,
        // and nothing is sent.
        throw createUniCloudError(e.toString(), ERROR_CODE["UPLOAD_FAILED"] as String)
      }
      val res = this._request("/v1/storage/upload", UTSJSONObject(mapOf(
        "cloudPath" to options.cloudPath,
        "cloudPathAsRealPath" to options.cloudPathAsRealPath,
        "fileContent" to Base64.getEncoder().encodeToString(content)
      ))).await()
      // Called once, after the reply, with loaded equal to total; a 1024-byte file reports (1024,
      // 1024).
      options.onUploadProgress?.invoke(UniCloudUploadProgress(content.size, content.size))
      // The result keeps the local filePath and takes fileID from the reply.
      UniCloudUploadFileResult(options.filePath, res["fileID"] as String)
    }
  }

  /**
   * Sends the fileID list and turns each reply item into a fileID and tempFileURL pair, in the
   * reply's order.
   */
  @Suppress("UNCHECKED_CAST")
  override fun getTempFileURL(options: UniCloudGetTempFileURLOptions): UTSPromise<UniCloudGetTempFileURLResult> {
    return this._request("/v1/storage/temp-url", UTSJSONObject(mapOf("fileList" to options.fileList))).then { res ->
      UniCloudGetTempFileURLResult((res["fileList"] as UTSArray<UTSJSONObject>).map { item ->
        UniCloudGetTempFileURLResultItem(item["fileID"] as String, item["tempFileURL"] as String)
      })
    }
  }

  override fun connectWebSocket(options: UniCloudConnectWebSocketOptions): SocketTask {
    // The query object is JSON-stringified, then URL-encoded; a null query {} becomes %7B%7D.
    val query = URLEncoder.encode(JSON.stringify(options.query ?: UTSJSONObject()), "UTF-8")
    // Only the first "https" in the base URL is replaced; name "chat" gives
    // .../v1/websocket?name=chat&query=%7B%7D.
    return connectSocket(ConnectSocketOptions(
      this._oauth._baseURL.replaceFirst("https", "wss") + "/v1/websocket?name=" + URLEncoder.encode(options.name, "UTF-8") + "&query=" + query
    ))
  }
}
