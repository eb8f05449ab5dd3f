/*
 * Declares the options and result types of a cloud function call, plus the response and
 * refresh-token events and the listener types that receive them.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * UniCloudUnified puts data under "data" beside the client info and token.
 */
open class UniCloudCallFunctionOptions(open var name: String, open var data: UTSJSONObject? = null) : UTSObject()

/**
 * requestId is null when the reply has none.
 */
open class UniCloudCallFunctionResult<T>(open var result: T, open var requestId: String?) : UTSObject()

/**
 * res is the call's result, or the UniCloudError it failed with.
 */
open class UniCloudResponseEvent(open var provider: String, open var action: String, open var res: Any) : UTSObject()

typealias UniCloudResponseCallback = (result: UniCloudResponseEvent) -> Unit

/**
 * token and tokenExpired are copied unchanged from the result's newToken object.
 */
open class UniCloudRefreshTokenEvent(open var token: String, open var tokenExpired: Number) : UTSObject()

typealias UniCloudRefreshTokenCallback = (result: UniCloudRefreshTokenEvent) -> Unit
