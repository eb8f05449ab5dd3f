package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSRegExp

// JSON form of a regular expression: its source and flags
class RegExpJsonObject :UTSJSONObject {
    var source: String
    var flags: String

    /**
     * param must be a UTSRegExp, or the cast throws ClassCastException.
     */
    constructor(param:Any? ) : super(){
        this.source = (param as UTSRegExp).source
        this.flags = param.flags
    }
}
