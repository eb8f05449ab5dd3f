/*
 * Uploads each file from an earlier choose result to uniCloud at once, then resolves with that
 * same result. A successful upload writes the returned fileID into the item's url. A failed upload
 * writes its message into errMsg. Progress events are passed on, tagged with the file's index.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSPromise
import io.dcloud.uts.utsArrayOf

class ChooseAndUploadAction (
    private val chooseResult: UniCloudChooseAndUploadFileResult,
    private val client: UniCloudUnified,
    private val options: UniCloudChooseAndUploadFileOptions
) : ((UniCloudChooseAndUploadFileResult) -> Unit, (Any?) -> Unit) -> Unit {
    override fun invoke(
        resolve: (result: UniCloudChooseAndUploadFileResult) -> Unit,
        reject: (error: Any?) -> Unit
    ): Unit {
        // Holds one promise per file, so that all uploads can be awaited together.
        val uploadPromiseList = utsArrayOf<UTSPromise<Unit>>()
        // The progress index is the file's position in tempFiles; for example, the third file
        // reports index 2.
        chooseResult.tempFiles.forEach { fileItem, index ->
            val uploadPromise = client.uploadFile(UniCloudUploadFileOptions(
                filePath = fileItem.path,
                cloudPath = fileItem.cloudPath,
                cloudPathAsRealPath = fileItem.cloudPathAsRealPath,
                onUploadProgress = { event ->
                    options.onUploadProgress?.invoke(UniCloudChooseAndUploadFileProgressEvent(
                        index = index,
                        loaded = event.loaded,
                        total = event.total,
                        tempFilePath = fileItem.path,
                        file = fileItem
                    ))
                }
            )).then{ res ->
                fileItem.url = res.fileID
            }
                .catch { err ->
                    fileItem.errMsg = (err as UniCloudError).errMsg
                }
            uploadPromiseList.push(uploadPromise)
        }

        // Each upload's failure is caught above. This waits for the uploads, then returns the
        // items carrying url or errMsg.
        UTSPromise.all(uploadPromiseList).then{
            resolve(UniCloudChooseAndUploadFileResult(tempFiles = chooseResult.tempFiles, tempFilePaths = chooseResult.tempFilePaths))

        }.catch { err ->
            reject(err)
        }
    }
}
