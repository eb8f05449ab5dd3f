package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.UTSRegExp

/**
 * The cloud function that runs database commands.
 */
const val DATABASE_FUNCTION_NAME = "database"

/**
 * A chain of stages. push returns a new Stages and leaves this one as it was, so chains can branch
 * from one Stages. The send methods run the chain through the client's database function.
 */
open class Stages(
  open val stages: UTSArray<Stage>,
  open val isNew: Boolean,
  private val _client: UniCloudUnified?
) {
  /**
   * Copies this chain's stages into a new array before pushing. Two chains pushed from one Stages
   * never share an array, and this one stays as it was.
   */
  open fun push(stage: Stage): Stages {
    val stages = UTSArray<Stage>()
    stages.addAll(this.stages)
    stages.push(stage)
    // The pushed chain is always marked new, whatever this one was.
    return Stages(stages, true, this._client)
  }

  open fun toJSON(): UTSJSONObject {
    // Stored geometries and the database function both read this $stages shape.
    return UTSJSONObject(mapOf("\$stages" to this.stages))
  }

  private fun <T> _send(data: UTSJSONObject, build: (result: UTSJSONObject, requestId: String?) -> T): UTSPromise<T> {
    // Only a chain built with a client can send. On cmdStages or geoStages the !! throws.
    return this._client!!.callFunction(UniCloudCallFunctionOptions(DATABASE_FUNCTION_NAME, data)).then { res ->
      build(res.result, res.requestId)
    }
  }

  private fun <T> _sendCommand(build: (result: UTSJSONObject, requestId: String?) -> T): UTSPromise<T> {
    // A single chain goes under command, while sendMultiSend uses multiCommand.
    return this._send(UTSJSONObject(mapOf("command" to this.toJSON())), build)
  }

  /**
   * count may be missing from the result, and then it is null.
   */
  @Suppress("UNCHECKED_CAST")
  open fun sendGet(): UTSPromise<UniCloudDBGetResult> = this._sendCommand { result, requestId ->
    UniCloudDBGetResult(result["data"] as UTSArray<UTSJSONObject>, result["count"] as Number?, requestId)
  }

  open fun sendCount(): UTSPromise<UniCloudDBCountResult> = this._sendCommand { result, requestId ->
    UniCloudDBCountResult(result["total"] as Number, requestId)
  }

  open fun sendAdd(): UTSPromise<UniCloudDBAddResult> = this._sendCommand { result, requestId ->
    UniCloudDBAddResult(result["id"] as String, requestId)
  }

  @Suppress("UNCHECKED_CAST")
  open fun sendBatchAdd(): UTSPromise<UniCloudDBBatchAddResult> = this._sendCommand { result, requestId ->
    UniCloudDBBatchAddResult(result["ids"] as UTSArray<String>, result["inserted"] as Number, requestId)
  }

  open fun sendUpdate(): UTSPromise<UniCloudDBUpdateResult> = this._sendCommand { result, requestId ->
    UniCloudDBUpdateResult(result["updated"] as Number, requestId)
  }

  open fun sendRemove(): UTSPromise<UniCloudDBRemoveResult> = this._sendCommand { result, requestId ->
    UniCloudDBRemoveResult(result["deleted"] as Number, requestId)
  }

  @Suppress("UNCHECKED_CAST")
  open fun sendMultiSend(commands: UTSArray<UTSJSONObject>): UTSPromise<UniCloudDBMultiSendResult> {
    // The commands are sent as given, and each item of dataList answers the command at the same
    // index.
    return this._send(UTSJSONObject(mapOf("multiCommand" to commands))) { result, requestId ->
      UniCloudDBMultiSendResult(result["dataList"] as UTSArray<UTSJSONObject>, requestId)
    }
  }
}

// Commands and geometries are built on these empty chains; they never send.
val cmdStages = Stages(UTSArray(), false, null)
val geoStages = Stages(UTSArray(), false, null)

/**
 * The params with each UTSRegExp, also inside arrays and objects, as a RegExpJsonObject.
 */
fun parseStageParam(param: Any?): Any? {
  // Recurses, so a regular expression nested at any depth inside arrays or objects is turned into
  // a RegExpJsonObject. Other values pass through as they are.
  return when (param) {
    is UTSRegExp -> RegExpJsonObject(param)
    is UTSArray<*> -> param.map { parseStageParam(it) }
    is UTSJSONObject -> UTSJSONObject(param.toMap().mapValues { parseStageParam(it.value) })
    else -> param
  }
}
