/*
 * Gets access tokens and sends POST requests to a cloud auth endpoint. getAccessToken reads the
 * token and its expiry from the shared Store. When the token has expired, it refreshes through a
 * PromiseHub that calls _fetchAccessToken. _fetchAccessToken signs in anonymously via _request and
 * writes the token, expiry and type back to the Store. _request adds a random request id and a
 * cached device id to each call, plus an authorization header when asked.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.Date
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.await
import io.dcloud.uts.compareTo
import io.dcloud.uts.gson.reflect.TypeToken
import io.dcloud.uts.plus
import io.dcloud.uts.times
import io.dcloud.uts.wrapUTSPromise
import uts.sdk.modules.DCloudUniNetwork.NetworkManager
import uts.sdk.modules.DCloudUniNetwork.RequestFail
import uts.sdk.modules.DCloudUniNetwork.RequestNetworkListener
import uts.sdk.modules.DCloudUniNetwork.RequestOptions
import uts.sdk.modules.DCloudUniNetwork.RequestSuccess

open class OAuth {
	/**
	 * The base URL is built from the props' env name, and _request appends the action path to it.
	 */
	internal var _baseURL : String
	private var _store : Store
	private var _deviceId : String? = null
	/**
	 * getAccessToken always refreshes through this hub instead of calling _fetchAccessToken
	 * directly, under the NOT_PENDING rule.
	 */
	private var _fetchAccessTokenHub : PromiseHub<String>
	constructor(props: OAuthProps){
		this._store = props.store
		this._baseURL = "https://" + props.env + ".ap-shanghai.tcb-api.tencentcloudapi.com"
		this._fetchAccessTokenHub = PromiseHub({ -> this@OAuth._fetchAccessToken() }, PROMISE_RETRY_RULE.NOT_PENDING)
	}
	internal fun _request(action: String, data: UTSJSONObject, options: OAuthRequestOptions): UTSPromise<UTSJSONObject> {
		return wrapUTSPromise(suspend w@{
			var headers = object : UTSJSONObject() {
				var x_request_id = generateRandomString()
				var x_device_id = this@OAuth._getDeviceId()
			}
			// Only requests that ask for a token await getAccessToken, which may trigger a refresh
			// first.
			if (options.withAccessToken == true) {
				val result = this.getAccessToken().await()
				// The header joins type and token with a space, for example "Bearer abc".
				headers.set("authorization", result.tokenType + " " + result.accessToken)
			}
			return@w UTSPromise<UTSJSONObject> { resolve, reject ->
				var requestOptions = RequestOptions(_baseURL + action, data, headers, "POST", null, "json", success = { res: RequestSuccess<Any> ->
					var resData = res.data as UTSJSONObject
					if (resData.get("error") != null) {
						var error = resData.get("error") as String
						var error_description = resData.get("error_description") as String
						reject(createUniCloudError(error_description, error))
					}
					resolve(resData)
				}, fail = { err: RequestFail ->
					reject(createUniCloudError(err.errMsg, ERROR_CODE.get("NETWORK_ERROR") as String))
				})
				// Both the type and the class name describe Any, and the listener receives them
				// along with the options.
				val type = object : TypeToken<Any>() {}.getType()
				val clzName = object : TypeToken<Any>() {}.getRawType().getName()
				NetworkManager.getInstance().request(requestOptions, RequestNetworkListener(requestOptions, type, clzName))
			}
		})
	}
	/**
	 * Returns the in-memory id first, then the store's id. It generates a random id only when both
	 * are null or empty, and caches the result in memory without writing it to the store.
	 */
	private fun _getDeviceId(): String {
		if (_deviceId != "" && _deviceId != null) {
			return _deviceId!!
		}
		var deviceId = this._store.getDeviceId()
		if (deviceId == null || deviceId == "") {
			deviceId = generateRandomString()
		}
		this._deviceId = deviceId
		return _deviceId!!
	}
	private fun _fetchAccessToken(): UTSPromise<String> {
		return wrapUTSPromise(suspend w@{
			val loginType = this._store.getLoginType()
			// Only anonymous logins can refresh the access token
			if (!(loginType == null || loginType == "" || loginType == "ANONYMOUS")) {
				throw createUniCloudError("非匿名登录不支持刷新 access token", ERROR_CODE.get("SYSTEM_ERROR") as String)
			}
			// Anonymous sign-in sends an empty JSON body.
			val response = _request("/auth/v1/signin/anonymously", UTSJSONObject(), OAuthRequestOptions("post")).await()
			this._store.setAccessToken(response.get("access_token") as String)
			// expires_in is in seconds, so 7200 gives an expiry of now plus 7,200,000 ms.
			this._store.setAccessTokenExpire(Date.now() + (response.get("expires_in") as Number) * 1000)
			this._store.setTokenType(response.get("token_type") as String)
			return@w response.get("access_token") as String
		})
	}
	/**
	 * A missing token or expiry counts as expired, while an expiry equal to now still counts as
	 * valid.
	 */
	open fun isAccessTokenExpired(accessToken: String?, accessTokenExpire: Number?): Boolean {
		if (accessToken == null || accessTokenExpire == null) {
			return true
		}
		return accessTokenExpire < Date.now()
	}
	open fun getAccessToken(): UTSPromise<GetAccessTokenResult> {
		return wrapUTSPromise(suspend w@{
			var accessToken = this._store.getAccessToken()
			var accessTokenExpire = this._store.getAccessTokenExpire()
			// tokenType starts empty and a missing stored token becomes "", and both are replaced
			// below when needed.
			var result = GetAccessTokenResult("", accessToken ?: "")
			if (this.isAccessTokenExpired(accessToken, accessTokenExpire)) {
				val newAccessToken = this._fetchAccessTokenHub.exec().await()
				result.accessToken = newAccessToken
			}
			// The type is read after any refresh, so it matches what the refresh stored.
			result.tokenType = this._store.getTokenType()!!
			return@w result
		})
	}
}
