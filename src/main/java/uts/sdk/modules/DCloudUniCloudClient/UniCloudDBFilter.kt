/*
 * Chains database query stages for one client. Each builder pushes a Stage onto the held chain and
 * wraps the push result in a new object with the same client. Filtering steps return a filter
 * again, while projection, paging, sorting, grouping and geoNear steps return a UniCloudDBQuery.
 * Terminal methods push a last stage and send the chain, except getTemp, which returns the chain
 * as JSON without sending it.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.utsArrayOf

open class UniCloudDBFilter {
    private val _client: UniCloudUnified
    /**
     * This is the stage chain built so far. Every method pushes onto it rather than reading it.
     */
    internal val _stages: Stages

    constructor(client: UniCloudUnified, stages: Stages) {
        this._client = client
        this._stages = stages
    }

    /**
     * sendGet is wrapped in a new promise so that failures reach reject as UniCloudError. A null
     * arg adds a get stage with no params; otherwise arg is its only param.
     */
    open fun get(arg: UTSJSONObject? = null): UTSPromise<UniCloudDBGetResult> {
        return UTSPromise<UniCloudDBGetResult>(fun(resolve, reject){
            // Only the exact value true is refused, and nothing is pushed in that case. A getOne
            // of false, or no getOne at all, continues.
            if (arg != null && arg["getOne"] == true) {
                throw createUniCloudError("Paramter getOne is not supported yet", ERROR_CODE["SYSTEM_ERROR"] as String)
            }
            _stages.push(Stage("get", if (arg == null) { utsArrayOf<Any>() } else { utsArrayOf<Any>(arg) }))
                .sendGet()
                .then(fun(res){
                    resolve(res)
                })
                .catch(fun(err){
                    reject(err as UniCloudError)
                })
        })
    }

    open fun count(): UTSPromise<UniCloudDBCountResult> {
        // count, update and remove return the send promise directly, without the wrapping that get
        // uses.
        return _stages.push(Stage("count", utsArrayOf<Any>())).sendCount()
    }

    open fun update(data: UTSJSONObject): UTSPromise<UniCloudDBUpdateResult> {
        return _stages.push(Stage("update", utsArrayOf<Any>(data))).sendUpdate()
    }

    open fun remove(): UTSPromise<UniCloudDBRemoveResult> {
        return _stages.push(Stage("remove", utsArrayOf<Any>())).sendRemove()
    }

    /**
     * Pushes a getTemp stage and returns the chain as JSON instead of sending it.
     */
    open fun getTemp(): UTSJSONObject {
        return _stages.push(Stage("getTemp", utsArrayOf<Any>())).toJSON()
    }

    /**
     * Returns a filter, so more where or doc steps, or a terminal call, can follow.
     */
    open fun where(condition: Any): UniCloudDBFilter {
        return UniCloudDBFilter(_client, _stages.push(Stage("where", utsArrayOf<Any>(condition))))
    }

    open fun doc(docId: String): UniCloudDBFilter {
        return UniCloudDBFilter(_client, _stages.push(Stage("doc", utsArrayOf<Any>(docId))))
    }

    /**
     * From here on, the chain is held by a UniCloudDBQuery with the same client.
     */
    open fun field(field: String): UniCloudDBQuery {
        return UniCloudDBQuery(_client, _stages.push(Stage("field", utsArrayOf<Any>(field))))
    }

    open fun skip(num: Number): UniCloudDBQuery {
        return UniCloudDBQuery(_client, _stages.push(Stage("skip", utsArrayOf<Any>(num))))
    }

    open fun limit(num: Number): UniCloudDBQuery {
        return UniCloudDBQuery(_client, _stages.push(Stage("limit", utsArrayOf<Any>(num))))
    }

    open fun orderBy(order: String): UniCloudDBQuery {
        return UniCloudDBQuery(_client, _stages.push(Stage("orderBy", utsArrayOf<Any>(order))))
    }

    open fun groupBy(field: String): UniCloudDBQuery {
        return UniCloudDBQuery(_client, _stages.push(Stage("groupBy", utsArrayOf<Any>(field))))
    }

    open fun groupField(field: String): UniCloudDBQuery {
        return UniCloudDBQuery(_client, _stages.push(Stage("groupField", utsArrayOf<Any>(field))))
    }

    open fun distinct(field: String): UniCloudDBQuery {
        return UniCloudDBQuery(_client, _stages.push(Stage("distinct", utsArrayOf<Any>(field))))
    }

    /**
     * Unlike the command geoNear, this passes options whole as the single param instead of copying
     * selected keys.
     */
    open fun geoNear(options: UTSJSONObject): UniCloudDBQuery {
        return UniCloudDBQuery(_client, _stages.push(Stage("geoNear", utsArrayOf<Any>(options))))
    }
}
