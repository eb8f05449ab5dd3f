/*
 * Carries the settings for a custom cloud space: provider and spaceId are required, and every
 * other field is optional and defaults to null.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 自定义空间配置选项
 */
open class UniCloudInitOptions : UTSObject {
	/**
	 * provider and spaceId are non-nullable, so both must be passed when the object is built.
	 */
	@JsonNotNull
	open var provider: String
	open var spaceName: String? = null
	@JsonNotNull
	open var spaceId: String
	open var clientSecret: String? = null
	open var endpoint: String? = null
	open var spaceAppId: String? = null
	open var accessKey: String? = null
	open var secretKey: String? = null
	open var wsEndpoint: String? = null
	/**
	 * spaceId has no default even though it follows optional parameters, so a caller that skips
	 * spaceName must pass spaceId by name.
	 */
	constructor(provider: String, spaceName: String? = null, spaceId: String, clientSecret: String? = null, endpoint: String? = null, spaceAppId: String? = null, accessKey: String? = null, secretKey: String? = null, wsEndpoint: String? = null) : super() {
		this.provider = provider
		this.spaceName = spaceName
		this.spaceId = spaceId
		this.clientSecret = clientSecret
		this.endpoint = endpoint
		this.spaceAppId = spaceAppId
		this.accessKey = accessKey
		this.secretKey = secretKey
		this.wsEndpoint = wsEndpoint
	}
}
