/*
 * Holds the shared error values and helpers used to build UniCloudError instances and random cloud
 * file names.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject
import java.util.UUID

val ERROR_CODE = ErrorCodeObject()

const val SYSTEM_ERROR_CODE = "SYSTEM_ERROR"

const val ERROR_SUBJECT = "uniCloud"

const val ERR_MSG_FAIL = "chooseAndUploadFile:fail"

fun createUniCloudError(errMsg: String, code: String, options: UTSJSONObject = UTSJSONObject()): UniCloudError {
  // Every error made here carries the subject "uniCloud"; options defaults to an empty object.
  return UniCloudError(errMsg, code, ERROR_SUBJECT, options)
}

fun generateRandomString(): String {
  // Returns 32 hex characters: a random UUID with its four dashes removed.
  return UUID.randomUUID().toString().replace("-", "")
}
