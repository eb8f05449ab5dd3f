/*
 * Holds the dev flag and space list passed in; debugger info and secure-network settings start as
 * null or off.
 */
package uts.sdk.modules.DCloudUniCloudClient

open class DummyUniCloudConfig (
  // 是否开发模式
  override var isDev: Boolean,
  // 可用的serverSpace列表
  override var spaceList : String
) : InternalUniCloudConfig() {
  override var debuggerInfo : String? = null

  // 安全网络相关
  override var secureNetworkEnable = false
  override var secureNetworkConfig : String? = null
}
