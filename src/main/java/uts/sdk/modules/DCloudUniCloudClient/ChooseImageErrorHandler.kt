/*
 * Rejects with a uniCloud SYSTEM_ERROR when image selection fails. The "chooseImage:fail" prefix
 * is swapped for ERR_MSG_FAIL.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.replace

import uts.sdk.modules.DCloudUniMedia.IMediaError

class ChooseImageErrorHandler (val reject: (error: Any?) -> Unit) : (IMediaError) -> Unit {
    override fun invoke(err: IMediaError) {
        reject(createUniCloudError(errMsg = err.errMsg.replace("chooseImage:fail", ERR_MSG_FAIL), code = ERROR_CODE["SYSTEM_ERROR"] as String))
    }
}
