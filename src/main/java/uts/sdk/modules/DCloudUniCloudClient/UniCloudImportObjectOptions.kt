/*
 * Holds options for importing an object: whether to use a custom UI, plus optional loading and
 * error settings.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSObject

open class UniCloudImportObjectOptions : UTSObject {
	open var customUI: Boolean? = null
	open var loadingOptions: UniCloudImportObjectLoadingOptions? = null
	open var errorOptions: UniCloudImportObjectErrorOptions? = null
	constructor(customUI: Boolean? = null, loadingOptions: UniCloudImportObjectLoadingOptions? = null, errorOptions: UniCloudImportObjectErrorOptions? = null) : super() {
		this.customUI = customUI
		this.loadingOptions = loadingOptions
		this.errorOptions = errorOptions
	}
	/**
	 * The no-argument form leaves all three options null.
	 */
	constructor() : this(null, null, null)
}
