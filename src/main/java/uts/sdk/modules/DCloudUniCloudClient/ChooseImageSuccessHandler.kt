/*
 * Turns a successful image selection into a choose-and-upload result. It wraps each returned temp
 * path as a file item, in order, and passes the list through normalizeChooseFileResult before
 * resolving.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.utsArrayOf

import uts.sdk.modules.DCloudUniMedia.ChooseImageSuccess

class ChooseImageSuccessHandler (val resolve: (result: UniCloudChooseAndUploadFileResult) -> Unit) : (ChooseImageSuccess) -> Unit {
    override fun invoke(res: ChooseImageSuccess) {
        val result = CommonChooseResult(tempFiles = utsArrayOf());
        res.tempFilePaths.forEach { tempFilePath, _ ->
            result.tempFiles.push(CommonChooseFileItem(path = tempFilePath))
        }
        resolve(normalizeChooseFileResult(result))
    }
}
