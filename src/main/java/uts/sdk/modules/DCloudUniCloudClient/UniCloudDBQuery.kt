/*
 * Builds a database query as a chain of named stages and then runs it. Each builder method, such
 * as field, skip or limit, pushes one Stage holding its argument. It then wraps the Stages
 * returned by push in a new query with the same client, so calls can be chained. get and count end
 * the chain by sending it, while getTemp turns it into JSON instead.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.utsArrayOf

open class UniCloudDBQuery {
	private var _client: UniCloudUnified
	private var _stages: Stages
	constructor(client: UniCloudUnified, stages: Stages) : super() {
		this._client = client
		this._stages = stages
	}
	/**
	 * Adds a get stage that carries arg, or no arguments when arg is null, then sends the chain
	 * and settles the returned promise with the result, or with the error cast to UniCloudError.
	 */
	open fun get(arg: UTSJSONObject? = null): UTSPromise<UniCloudDBGetResult> {
		return UTSPromise({ resolve, reject ->
			if (arg != null && arg.get("getOne") == true) {
				throw createUniCloudError("Paramter getOne is not supported yet", ERROR_CODE["SYSTEM_ERROR"] as String)
			}
			this._stages.push(Stage("get", if (arg != null) { utsArrayOf(
					arg
				) } else { utsArrayOf() })).sendGet().then(fun(res){
				resolve(res)
			}
			).`catch`(fun(err){
				reject(err as UniCloudError)
			}
			)
		}
		)
	}
	open fun getTemp(arg: UTSJSONObject? = null): UTSJSONObject {
		return this._stages.push(Stage("getTemp", if (arg != null) { utsArrayOf(
				arg
			) } else { utsArrayOf() })).toJSON()
	}
	/**
	 * Unlike get, this returns the promise from sendCount directly instead of rewrapping it.
	 */
	open fun count(): UTSPromise<UniCloudDBCountResult> {
		return this._stages.push(Stage("count", utsArrayOf())).sendCount()
	}
	open fun field(field: String): UniCloudDBQuery {
		return UniCloudDBQuery(this._client, this._stages.push(Stage("field", utsArrayOf(
				field
			))))
	}
	open fun skip(num: Number): UniCloudDBQuery {
		return UniCloudDBQuery(this._client, this._stages.push(Stage("skip", utsArrayOf(
				num
			))))
	}
	open fun limit(num: Number): UniCloudDBQuery {
		return UniCloudDBQuery(this._client, this._stages.push(Stage("limit", utsArrayOf(
				num
			))))
	}
	open fun orderBy(order: String): UniCloudDBQuery {
		return UniCloudDBQuery(this._client, this._stages.push(Stage("orderBy", utsArrayOf(
				order
			))))
	}
	open fun groupBy(field: String): UniCloudDBQuery {
		return UniCloudDBQuery(this._client, this._stages.push(Stage("groupBy", utsArrayOf(
				field
			))))
	}
	open fun groupField(field: String): UniCloudDBQuery {
		return UniCloudDBQuery(this._client, this._stages.push(Stage("groupField", utsArrayOf(
				field
			))))
	}
	open fun distinct(field: String): UniCloudDBQuery {
		return UniCloudDBQuery(this._client, this._stages.push(Stage("distinct", utsArrayOf(
				field
			))))
	}
	open fun geoNear(options: UTSJSONObject): UniCloudDBQuery {
		return UniCloudDBQuery(this._client, this._stages.push(Stage("geoNear", utsArrayOf(
				options
			))))
	}
}
