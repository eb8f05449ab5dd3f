/*
 * Holds a method name and an optional parameter list; a given list is passed through
 * parseStageParam, and a null one leaves $param null.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray

open class Stage {
    open lateinit var `$method`: String
    open var `$param`: UTSArray<Any>? = null
    constructor(`$method`: String, `$param`: UTSArray<Any>? = null) {
        this.`$method` = `$method`
        if (`$param` != null) {
            this.`$param` = parseStageParam(`$param`) as UTSArray<Any>
        }
    }
}
