package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSObject

open class OAuthProps(open var store: Store, open var env: String) : UTSObject()

open class OAuthRequestOptions(open var method: String, open var withAccessToken: Boolean? = null) : UTSObject()

open class GetAccessTokenResult(open var tokenType: String, open var accessToken: String) : UTSObject()

/**
 * OAuth's store over module storage kept in memory. As on device storage, a missing string reads
 * as ""; a missing expiry reads as null.
 */
open class Store {
  /**
   * Nothing outlives the object: each Store starts empty, so a new OAuth given a new Store holds
   * no token.
   */
  private val storage = HashMap<String, Any>()
  /**
   * A missing key gives "" and never null, despite the String? type.
   */
  private fun getString(key: String): String? = (storage[key] ?: "") as String

  open fun getDeviceId(): String? = getString("device_id")
  open fun getLoginType(): String? = getString("login_type")
  open fun getAccessToken(): String? = getString("access_token")
  open fun setAccessToken(token: String) { storage["access_token"] = token }
  /**
   * Not read through getString, so a missing expiry is null rather than "".
   */
  open fun getAccessTokenExpire(): Number? = storage["access_token_expire"] as Number?
  open fun setAccessTokenExpire(expire: Number) { storage["access_token_expire"] = expire }
  open fun getTokenType(): String? = getString("token_type")
  open fun setTokenType(tokenType: String) { storage["token_type"] = tokenType }
}
