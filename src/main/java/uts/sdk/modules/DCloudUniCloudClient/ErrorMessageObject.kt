/*
 * Default error message text for network and system failures, stored as fields.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject

class ErrorMessageObject : UTSJSONObject() {
    // common error message
    var NETWORK_ERROR: String = "request:fail"

    var SYSTEM_ERROR: String = "unknown system error"
}
