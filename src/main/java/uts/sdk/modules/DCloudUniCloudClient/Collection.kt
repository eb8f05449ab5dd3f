/*
 * Builds a database request as a chain of named stages, starting from a "collection" stage that
 * holds the collection arguments. Filter-style calls (where, doc, aggregate, foreignKey) push
 * their stage and wrap the result with the client in a UniCloudDBFilter, and shaping calls (field,
 * skip, limit, orderBy) do the same with a UniCloudDBQuery, so the caller can keep chaining.
 * Sending calls (add, get, count) push their stage and call the matching send method on the chain.
 * getTemp returns the chain as JSON without sending it.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.utsArrayOf

open class Collection (
  _client : UniCloudUnified,
  // 集合名
  _collectionList : UTSArray<Any>
) {
  private val _client : UniCloudUnified = _client

  private val _collectionList : UTSArray<Any> = _collectionList

  /**
   * Every chain built from this collection begins with the "collection" stage, and the flag and
   * client go to Stages as they are.
   */
  open var _stages : Stages = Stages(
    utsArrayOf(
      Stage(
        "collection",
        _collectionList
      )
    ),
    false,
    _client
  )

  open fun where (condition: Any) : UniCloudDBFilter {
    return UniCloudDBFilter(
      this._client,
      this._stages.push(
        Stage(
          "where",
          utsArrayOf(condition)
        )
      )
    )
  }

  open fun doc (docId: String) : UniCloudDBFilter {
    return UniCloudDBFilter(
      this._client,
      this._stages.push(
        Stage(
          "doc",
          utsArrayOf(docId)
        )
      )
    )
  }

  open fun aggregate () : UniCloudDBFilter {
    return UniCloudDBFilter(
      this._client,
      this._stages.push(
        Stage(
          "aggregate",
          utsArrayOf()
        )
      )
    )
  }

  open fun foreignKey (foreignKey: String) : UniCloudDBFilter {
    return UniCloudDBFilter(
      this._client,
      this._stages.push(
        Stage(
          "foreignKey",
          utsArrayOf(foreignKey)
        )
      )
    )
  }

  open fun add (data: UTSJSONObject) : UTSPromise<UniCloudDBAddResult> {
    return this._stages.push(
      Stage(
        "add",
        utsArrayOf(data)
      )
    ).sendAdd()
  }

  /**
   * A batch insert pushes the whole array as a single argument of an "add" stage and sends it
   * through sendBatchAdd, unlike the single-object overload above.
   */
  open fun add (data: UTSArray<UTSJSONObject>) : UTSPromise<UniCloudDBBatchAddResult> {
    return this._stages.push(
      Stage(
        "add",
        utsArrayOf(data)
      )
    ).sendBatchAdd()
  }

  /**
   * The send is wrapped in a new promise so that the getOne check runs inside the executor and the
   * result or error of sendGet is passed on.
   */
  open fun get (arg: UTSJSONObject? = null) : UTSPromise<UniCloudDBGetResult> {
    return UTSPromise(fun(resolve, reject){
      // Only a Boolean true matches here; values such as 1 or "true" are not equal to true and
      // fall through to a normal get.
      if (arg != null && arg["getOne"] == true) {
        throw createUniCloudError(
          "Paramter getOne is not supported yet",
          ERROR_CODE["SYSTEM_ERROR"] as String
        )
      }
      // With no argument, the "get" stage carries an empty argument list.
      this._stages.push(
        Stage(
          "get",
          if (arg != null) {
            utsArrayOf(arg)
          } else {
            utsArrayOf()
          }
        )
      ).sendGet().then(fun(res: UniCloudDBGetResult){
        resolve(res);
        return;
      }).`catch`(fun(err: Any?) {
        reject(err as UniCloudError);
        return;
      })
    })
  }

  open fun count () : UTSPromise<UniCloudDBCountResult> {
    return this._stages.push(
      Stage(
        "count",
        utsArrayOf()
      )
    ).sendCount()
  }

  /**
   * No request is made: for example, calling getTemp straight on a collection gives the JSON of a
   * "collection" then "getTemp" stage chain.
   */
  open fun getTemp () : UTSJSONObject {
    return this._stages.push(
      Stage(
        "getTemp",
        utsArrayOf()
      )
    ).toJSON()
  }

  /**
   * Projection, paging and ordering stages each take one argument and yield a UniCloudDBQuery for
   * further chaining.
   */
  open fun field (field: String) : UniCloudDBQuery {
    return UniCloudDBQuery(
      this._client,
      this._stages.push(
        Stage(
          "field",
          utsArrayOf(field)
        )
      )
    )
  }

  open fun skip (num: Number) : UniCloudDBQuery {
    return UniCloudDBQuery(
      this._client,
      this._stages.push(
        Stage(
          "skip",
          utsArrayOf(num)
        )
      )
    )
  }

  open fun limit (num: Number) : UniCloudDBQuery {
    return UniCloudDBQuery(
      this._client,
      this._stages.push(
        Stage(
          "limit",
          utsArrayOf(num)
        )
      )
    )
  }

  open fun orderBy (order: String) : UniCloudDBQuery {
    return UniCloudDBQuery(
      this._client,
      this._stages.push(
        Stage(
          "orderBy",
          utsArrayOf(order)
        )
      )
    )
  }
}
