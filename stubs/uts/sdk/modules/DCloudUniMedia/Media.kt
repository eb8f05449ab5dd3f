// Stand-in for the device's media picker (uts.sdk.modules.DCloudUniMedia), written from its callers.
// The "album" is the folder named by the system property uts.album (README).
package uts.sdk.modules.DCloudUniMedia

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSMainThread
import java.io.File

class ChooseImageOptions(val count: Number? = null, val success: ((ChooseImageSuccess) -> Unit)? = null, val fail: ((IMediaError) -> Unit)? = null)

class ChooseVideoOptions(val success: ((ChooseVideoSuccess) -> Unit)? = null, val fail: ((IMediaError) -> Unit)? = null)

class ChooseImageSuccess(val tempFilePaths: UTSArray<String>)

class ChooseVideoSuccess(val tempFilePath: String)

class IMediaError(val errMsg: String)

private fun album(extensions: List<String>): List<String> =
    (File(System.getProperty("uts.album") ?: ".").listFiles() ?: arrayOf()).map { it.path }.sorted()
        .filter { it.substringAfterLast('.').lowercase() in extensions }

/** Up to count images, in name order; none fails as a cancelled pick would. */
fun chooseImage(options: ChooseImageOptions) {
    val paths = album(listOf("jpg", "jpeg", "png", "gif", "webp")).take(options.count?.toInt() ?: 9)
    UTSMainThread.execute {
        if (paths.isEmpty()) options.fail?.invoke(IMediaError("chooseImage:fail cancel"))
        else options.success?.invoke(ChooseImageSuccess(UTSArray(*paths.toTypedArray())))
    }
}

/** The first video in name order; none fails as a cancelled pick would. */
fun chooseVideo(options: ChooseVideoOptions) {
    val path = album(listOf("mp4", "mov", "3gp", "webm")).firstOrNull()
    UTSMainThread.execute {
        if (path == null) options.fail?.invoke(IMediaError("chooseVideo:fail cancel"))
        else options.success?.invoke(ChooseVideoSuccess(path))
    }
}
