/*
 * Turns a successful video selection into a choose-and-upload result. The single temp path becomes
 * a one-item file list, normalized before resolving.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.utsArrayOf

import uts.sdk.modules.DCloudUniMedia.ChooseVideoSuccess

class ChooseVideoSuccessHandler (val resolve: (result: UniCloudChooseAndUploadFileResult) -> Unit) : (ChooseVideoSuccess) -> Unit {
    override fun invoke(res: ChooseVideoSuccess) {
        val result = CommonChooseResult(tempFiles = utsArrayOf(CommonChooseFileItem(
            path = res.tempFilePath)))
        resolve(normalizeChooseFileResult(result))
    }
}
