/*
 * Declares the options and results of uploading a file and of turning stored file IDs into
 * temporary URLs.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * filePath is the local file that is read; cloudPath and cloudPathAsRealPath are sent unchanged,
 * with null included.
 */
open class UniCloudUploadFileOptions(
  open var filePath: String,
  open var cloudPath: String,
  open var cloudPathAsRealPath: Boolean? = null,
  open var onUploadProgress: ((event: UniCloudUploadProgress) -> Unit)? = null
) : UTSObject()

/**
 * Both fields are byte counts; the Tencent client reports once with them equal.
 */
open class UniCloudUploadProgress(open var loaded: Number, open var total: Number) : UTSObject()

/**
 * filePath echoes the local path given; fileID is what the server returned.
 */
open class UniCloudUploadFileResult(open var filePath: String, open var fileID: String) : UTSObject()

/**
 * The file IDs to resolve, sent as they are.
 */
open class UniCloudGetTempFileURLOptions(open var fileList: UTSArray<String>) : UTSObject()

open class UniCloudGetTempFileURLResultItem(open var fileID: String, open var tempFileURL: String) : UTSObject()

/**
 * Items follow the order of the server's reply.
 */
open class UniCloudGetTempFileURLResult(open var fileList: UTSArray<UniCloudGetTempFileURLResultItem>) : UTSObject()
