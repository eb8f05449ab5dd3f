/*
 * Exposes a cloud client that forwards function, storage, cloud-object, database and socket
 * requests to one shared UniCloudUnified built from the init options. Each cloud-function call
 * emits a "response" event on that client's emitter on success and on failure, so onResponse
 * listeners see every outcome. The typed call variant first converts the raw result into the
 * caller's type, then emits. Refresh-token listeners use a separate emitter.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.utsArrayOf
import uts.sdk.modules.DCloudUniWebsocket.SocketTask
import java.lang.reflect.Type

open class UniCloud {
	private val _client : UniCloudUnified
	private val _provider : String
	private val _spaceId : String;
	open var config : UniCloudInitOptions;

	constructor(options: UniCloudInitOptions) {
		this._client = UniCloudUnified(options)
		this._provider = options.provider
		this._spaceId = options.spaceId
		this.config = options
	}

	/**
	 * Returns a separate instance with its own client; this instance's client and config stay
	 * unchanged.
	 */
	open fun init(options: UniCloudInitOptions) : UniCloud {
		return UniCloud(options)
	}

	open fun setCustomClientInfo(info: UTSJSONObject) {
		this._client.setCustomClientInfo(info)
	}

	/**
	 * The error branch emits too, then rethrows, so callers still receive the rejection after
	 * listeners run.
	 */
	open fun callFunction0(options: UniCloudCallFunctionOptions) : UTSPromise<UniCloudCallFunctionResult<UTSJSONObject>> {
		return this._client
			.callFunction(options)
			.then({ res : UniCloudCallFunctionResult<UTSJSONObject> ->
				this._client.responseEventEmitter
					.emit("response", UniCloudResponseEvent(provider = "cloudfunction", action = options.name, res = res))
				return@then res;
			}, { err: UniCloudError ->
				this._client.responseEventEmitter
					.emit("response", UniCloudResponseEvent(provider = "cloudfunction", action = options.name, res = err))
				throw err
			});
	}

	open fun <T> _callFunction(options: UniCloudCallFunctionOptions, genericType: Type): UTSPromise<UniCloudCallFunctionResult<T>> {
		return this._client
			.callFunction(options)
			.then { res ->
				val result = res.result
				val requestId = res.requestId;
				// Round-trips the untyped result through a JSON string so it can be parsed into
				// the type described by genericType.
				val realResult = JSON.parse<T>(JSON.stringify(result), genericType);
				if (realResult == null) {
					// The error carries the requestId, so a failed parse can still be traced to
					// its server request.
					throw createUniCloudError(
						"Failed to parse result",
						ERROR_CODE["SYSTEM_ERROR"] as String,
						UTSJSONObject(Map<String, Any?>(utsArrayOf(utsArrayOf("requestId", requestId))))
					)
				}
				return@then UniCloudCallFunctionResult<T>(result = realResult, requestId = requestId);
			}
			.then({ res : UniCloudCallFunctionResult<T> ->
				this._client.responseEventEmitter.emit("response", UniCloudResponseEvent(
					provider = "cloudfunction",
					action = options.name,
					res = res
				))
				return@then res;
			}, { err: UniCloudError ->
				this._client.responseEventEmitter.emit("response", UniCloudResponseEvent(
					provider = "cloudfunction",
					action = options.name,
					res = err
				))
				throw err
			});
	}

	inline fun <reified T> callFunction1(options: UniCloudCallFunctionOptions) : UTSPromise<UniCloudCallFunctionResult<T>> {
		// Reified T captures the full generic type, including type arguments erased at runtime,
		// for the JSON parse.
		val genericType = UTSAndroid.getGenericType<T>()
		return this._callFunction<T>(options, genericType)
	}

	open fun uploadFile(options: UniCloudUploadFileOptions) : UTSPromise<UniCloudUploadFileResult> {
		return this._client.uploadFile(options);
	}

	open fun getTempFileURL(options: UniCloudGetTempFileURLOptions) : UTSPromise<UniCloudGetTempFileURLResult> {
		return this._client.getTempFileURL(options);
	}

	open fun <T: InternalUniCloudCloudObjectCaller> importObject(
		objectName: String,
		clazz: Class<T>
	) : T {
		// Uses default import options.
		return this._client.importObject<T>(objectName, UniCloudImportObjectOptions(), clazz);
	}

	open fun <T: InternalUniCloudCloudObjectCaller> importObject(
		objectName: String,
		options: UniCloudImportObjectOptions,
		clazz: Class<T>
	) : T {
		return this._client.importObject<T>(objectName, options, clazz);
	}

	open fun onResponse(callback: UniCloudResponseCallback) {
		// Must use the same "response" name as the emit calls, or the callback never fires.
		this._client.responseEventEmitter.on("response", callback)
	}

	open fun offResponse(callback: UniCloudResponseCallback) {
		this._client.responseEventEmitter.off("response", callback)
	}

	open fun onRefreshToken(callback: UniCloudRefreshTokenCallback) {
		this._client.refreshTokenEventEmitter.on("refreshToken", callback)
	}

	open fun offRefreshToken(callback: UniCloudRefreshTokenCallback) {
		this._client.refreshTokenEventEmitter.off("refreshToken", callback)
	}

	open fun databaseForJQL() : Database {
		// Each call creates a new Database around the same shared client.
		return Database(this._client);
	}

	open fun getCurrentUserInfo() : UniCloudUserInfo {
		return internalGetCurrentUserInfo()
	}

	open fun chooseAndUploadFile(options: UniCloudChooseAndUploadFileOptions) : UTSPromise<UniCloudChooseAndUploadFileResult> {
		return internalChooseAndUploadFile(
			client = this._client,
			options = options
		);
	}

	open fun connectWebSocket(options: UniCloudConnectWebSocketOptions) : SocketTask {
		return this._client.connectWebSocket(options);
	}

}
