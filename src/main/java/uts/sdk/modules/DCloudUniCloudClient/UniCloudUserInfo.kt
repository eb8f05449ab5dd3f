package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.Date
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import io.dcloud.uts.compareTo
import io.dcloud.uts.times
import io.dcloud.uts.utsArrayOf
import java.util.Base64

open class UniCloudUserInfo(
  open var uid: String?,
  open var role: UTSArray<String>,
  open var permission: UTSArray<String>,
  open var tokenExpired: Number
) : UTSObject()

// The login token of the app and its expiry, kept in module storage.
internal var uniIdToken: String? = null
internal var uniIdTokenExpired: Number? = null

/**
 * Reads the stored token's payload (the middle of its three base64url parts); no token gives no uid.
 */
@Suppress("UNCHECKED_CAST")
fun internalGetCurrentUserInfo(): UniCloudUserInfo {
  // Without a token, the user has no uid, empty roles and permissions, and an expiry of 0.
  val token = uniIdToken ?: return UniCloudUserInfo(null, utsArrayOf(), utsArrayOf(), 0)
  // The token needs at least two dot-separated parts, and its middle part must be JSON; otherwise
  // this throws. The URL decoder accepts base64url without padding.
  val payload = JSON.parse<UTSJSONObject>(String(Base64.getUrlDecoder().decode(token.split(".")[1])), UTSJSONObject::class.java)!!
  // exp is given in seconds and is converted to milliseconds, so an exp of 3600 becomes 3600000.
  return UniCloudUserInfo(
    payload["uid"] as String?,
    payload["role"] as UTSArray<String>? ?: utsArrayOf(),
    payload["permission"] as UTSArray<String>? ?: utsArrayOf(),
    (payload["exp"] as Number) * 1000
  )
}

/**
 * Drops a stored token that has expired.
 */
fun initNeedLogin() {
  val expired = uniIdTokenExpired
  // Compared with Date.now, so the stored expiry must be in milliseconds. A token whose expiry
  // equals now is kept.
  if (expired != null && expired < Date.now()) {
    // The token and its expiry are cleared together.
    uniIdToken = null
    uniIdTokenExpired = null
  }
}
