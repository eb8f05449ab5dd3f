/*
 * Gson type token used to deserialize JSON into UniCloudDebuggerInfo.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.gson.reflect.TypeToken

class UniCloudDebuggerInfoTypeToken : TypeToken<UniCloudDebuggerInfo>()
