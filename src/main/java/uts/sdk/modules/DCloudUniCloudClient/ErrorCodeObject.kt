/*
 * Names the uniCloud error codes as string fields. Each field's value equals its own name, for
 * example SYSTEM_ERROR is "SYSTEM_ERROR".
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject

class ErrorCodeObject : UTSJSONObject() {
    // common error code
    var NETWORK_ERROR: String = "NETWORK_ERROR"

    var SYSTEM_ERROR: String = "SYSTEM_ERROR"

    var INVALID_PARAM: String = "INVALID_PARAM"

    var PARAM_REQUIRED: String = "PARAM_REQUIRED"

    var UPLOAD_FAILED: String = "UPLOAD_FAILED"
}
