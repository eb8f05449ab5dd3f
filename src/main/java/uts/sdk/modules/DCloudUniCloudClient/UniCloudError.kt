/*
 * Describes a request error that carries a code, subject, request id and detail object alongside
 * the message. Both constructors hand their arguments to _init, and toJson copies part of that
 * state into a plain JSON object.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject

/**
 * 请求错误类
 */
open class UniCloudError : UTSError {
	open var code: Any = SYSTEM_ERROR_CODE
	open var errMsg: String = ""
	open var errCode: Any = SYSTEM_ERROR_CODE
	open var errSubject: String? = ERROR_SUBJECT
	open var requestId: String? = ""
	open var detail: UTSJSONObject? = UTSJSONObject()
	constructor(message: String, code: String, subject: String? = ERROR_SUBJECT, options: UTSJSONObject = UTSJSONObject()) : super(message = message) {
		this._init(message, code, subject, options)
	}
	constructor(message: String, code: Number, subject: String? = ERROR_SUBJECT, options: UTSJSONObject = UTSJSONObject()) : super(message = message) {
		this._init(message, code, subject, options)
	}
	/**
	 * Keeps the field defaults when code or subject is null; a missing requestId becomes an empty
	 * string and a missing detail becomes a new empty object.
	 */
	private fun _init(message: String, code: Any?, subject: String?, options: UTSJSONObject = UTSJSONObject()) {
		this.errMsg = message
		if (code !== null) {
			this.code = code
			this.errCode = code
		}
		if (subject !== null) {
			this.errSubject = subject
		}
		this.requestId = (options.get("requestId") ?: "") as String
		this.detail = (options.get("detail") ?: UTSJSONObject()) as UTSJSONObject
	}
	/**
	 * The result exposes errCode, errMsg, errSubject and detail, and leaves out code and
	 * requestId.
	 */
	open fun toJson(): UTSJSONObject {
		return object : UTSJSONObject() {
			var errCode: Any = this@UniCloudError.errCode
			var errMsg: String = this@UniCloudError.errMsg
			var errSubject: String? = this@UniCloudError.errSubject
			var detail: UTSJSONObject? = this@UniCloudError.detail
		}
	}
}
