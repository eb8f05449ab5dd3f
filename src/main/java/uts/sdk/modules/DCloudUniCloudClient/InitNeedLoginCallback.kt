/*
 * Callback that runs initNeedLogin each time it is invoked.
 */
package uts.sdk.modules.DCloudUniCloudClient

class InitNeedLoginCallback : () -> Unit{
    override fun invoke() {
        initNeedLogin()
    }
}
