/*
 * Acts as the entry point for database work: it passes its client on to each Collection and each
 * Stages chain it creates. collection gathers any number of arguments into one array, and
 * multiSend sends several prepared requests through an empty stage chain.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise

open class Database (
  _client : UniCloudUnified
) {
  private val _client : UniCloudUnified

  init {
    this._client = _client
  }

  open fun collection (vararg spreadArgs: Any) : Collection {
    val args = UTSArray<Any>(*spreadArgs)
    return Collection(this._client, args)
  }

  open fun getCommand () : UniCloudDBCommand.Companion {
    return UniCloudDBCommand.Companion
  }

  open fun getGeo () : UniCloudDBGeo.Companion {
    return UniCloudDBGeo.Companion
  }

  open fun multiSend (vararg spreadArgs: UTSJSONObject) : UTSPromise<UniCloudDBMultiSendResult> {
    val args = UTSArray<UTSJSONObject>(*spreadArgs)
    return Stages(
      UTSArray<Stage>(),
      false,
      this._client
    ).sendMultiSend(
      args.map(fun(item: UTSJSONObject): UTSJSONObject {
        // Each item is nested under a command property before it is sent.
        return object : UTSJSONObject() {
          var command = item
        }
      })
    )
  }
}
