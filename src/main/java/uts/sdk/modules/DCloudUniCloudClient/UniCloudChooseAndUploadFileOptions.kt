/*
 * Picks images or a video with the media module, then uploads them. internalChooseAndUploadFile
 * waits for the pick, turns the picked paths through normalizeChooseFileResult into items with
 * unique cloud paths, passes that result to onChooseFile and only then hands it to
 * ChooseAndUploadAction together with the client and options. A failed pick rejects before
 * onChooseFile runs. The item, result and progress types carry the per-file state for that
 * hand-off.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.await
import io.dcloud.uts.wrapUTSPromise
import uts.sdk.modules.DCloudUniMedia.ChooseImageOptions
import uts.sdk.modules.DCloudUniMedia.ChooseVideoOptions
import uts.sdk.modules.DCloudUniMedia.chooseImage
import uts.sdk.modules.DCloudUniMedia.chooseVideo
import java.io.File

/**
 * type "video" picks one video; anything else picks up to count images.
 */
open class UniCloudChooseAndUploadFileOptions(
  open var type: String = "image",
  open var count: Number? = null,
  open var onChooseFile: ((result: UniCloudChooseAndUploadFileResult) -> Unit)? = null,
  open var onUploadProgress: ((event: UniCloudChooseAndUploadFileProgressEvent) -> Unit)? = null
) : UTSObject()

/**
 * name is the file's last path segment; cloudPath is filled by normalizeChooseFileResult; url and
 * errMsg start as null.
 */
open class UniCloudChooseAndUploadFileItem(
  open var name: String,
  open var path: String,
  open var cloudPath: String,
  open var cloudPathAsRealPath: Boolean? = null,
  open var url: String? = null,
  open var errMsg: String? = null
) : UTSObject()

/**
 * tempFiles and tempFilePaths hold the same files in the same order.
 */
open class UniCloudChooseAndUploadFileResult(
  open var tempFiles: UTSArray<UniCloudChooseAndUploadFileItem>,
  open var tempFilePaths: UTSArray<String>
) : UTSObject()

/**
 * index is the file's position in tempFiles, and file is that item.
 */
open class UniCloudChooseAndUploadFileProgressEvent(
  open var index: Number,
  open var loaded: Number,
  open var total: Number,
  open var tempFilePath: String,
  open var file: UniCloudChooseAndUploadFileItem
) : UTSObject()

/**
 * The common shape of a picked file from either chooser: just its local path.
 */
open class CommonChooseFileItem(open var path: String) : UTSObject()

open class CommonChooseResult(open var tempFiles: UTSArray<CommonChooseFileItem>) : UTSObject()

/**
 * Each picked file gets its name and a unique cloudPath that keeps its extension.
 */
fun normalizeChooseFileResult(result: CommonChooseResult): UniCloudChooseAndUploadFileResult {
  /**
   * Each picked path becomes one item, in the same order as the picked files.
   */
  val tempFiles = result.tempFiles.map { item ->
    val name = File(item.path).name
    // Takes the text after the last dot: "a.b.jpg" gives ".jpg", "photo" gives "", and ".bashrc"
    // gives ".bashrc".
    val extension = if (name.contains(".")) "." + name.substringAfterLast(".") else ""
    // The cloudPath is 32 random hex characters plus the extension, so two files named alike still
    // differ.
    UniCloudChooseAndUploadFileItem(name, item.path, generateRandomString() + extension)
  }
  /**
   * tempFilePaths lists the raw paths in the same order as tempFiles.
   */
  return UniCloudChooseAndUploadFileResult(tempFiles, result.tempFiles.map { it.path })
}

/**
 * Picks the files, hands them to onChooseFile, then uploads them all.
 */
fun internalChooseAndUploadFile(client: UniCloudUnified, options: UniCloudChooseAndUploadFileOptions): UTSPromise<UniCloudChooseAndUploadFileResult> {
  // Runs as a coroutine so the pick can be awaited before any upload starts.
  return wrapUTSPromise {
    // Wraps the callback-based chooser in a promise; the success handlers get resolve and the fail
    // handlers get reject.
    val chooseResult = UTSPromise<UniCloudChooseAndUploadFileResult> { resolve, reject ->
      if (options.type == "video") {
        // A video pick ignores count.
        chooseVideo(ChooseVideoOptions(success = ChooseVideoSuccessHandler(resolve), fail = ChooseVideoErrorHandler(reject)))
      } else {
        // count is passed as given, including null.
        chooseImage(ChooseImageOptions(count = options.count, success = ChooseImageSuccessHandler(resolve), fail = ChooseImageErrorHandler(reject)))
      }
    }.await()
    // Runs after the pick has succeeded and before the upload, with the normalized result.
    options.onChooseFile?.invoke(chooseResult)
    // The upload itself is left to ChooseAndUploadAction, built from the picked files, the client
    // and the options.
    UTSPromise(ChooseAndUploadAction(chooseResult, client, options))
  }
}
