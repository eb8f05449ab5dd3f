/*
 * Integer-valued retry rules for PromiseHub, which OAuth builds with NOT_PENDING.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSEnumInt

enum class PROMISE_RETRY_RULE(override val value: Int) : UTSEnumInt {
    REJECTED(0),
    NOT_PENDING(1);
}
