/*
 * Rejects with a uniCloud SYSTEM_ERROR when video selection fails. The "chooseVideo:fail" prefix
 * is swapped for ERR_MSG_FAIL.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.replace

import uts.sdk.modules.DCloudUniMedia.IMediaError

class ChooseVideoErrorHandler (val reject: (error: Any?) -> Unit) : (IMediaError) -> Unit {
    override fun invoke(err: IMediaError) {
        reject(createUniCloudError(errMsg = err.errMsg.replace("chooseVideo:fail", ERR_MSG_FAIL), code = ERROR_CODE["SYSTEM_ERROR"] as String))
    }
}
