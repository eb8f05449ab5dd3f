package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * data and count are read from the database function's result; count is null when the result has
 * no count.
 */
open class UniCloudDBGetResult(open var data: UTSArray<UTSJSONObject>, open var count: Number?, open var requestId: String?) : UTSObject()

/**
 * Read from the result's total.
 */
open class UniCloudDBCountResult(open var total: Number, open var requestId: String?) : UTSObject()

/**
 * The id of the one added record, read from the result's id.
 */
open class UniCloudDBAddResult(open var id: String, open var requestId: String?) : UTSObject()

/**
 * ids and inserted come from the result's ids and inserted fields; adding four records gives four
 * ids and inserted 4.
 */
open class UniCloudDBBatchAddResult(open var ids: UTSArray<String>, open var inserted: Number, open var requestId: String?) : UTSObject()

/**
 * Read from the result's updated.
 */
open class UniCloudDBUpdateResult(open var updated: Number, open var requestId: String?) : UTSObject()

/**
 * Read from the result's deleted.
 */
open class UniCloudDBRemoveResult(open var deleted: Number, open var requestId: String?) : UTSObject()

/**
 * One item a command, in the order sent: errCode, errMsg and data.
 */
open class UniCloudDBMultiSendResult(open var dataList: UTSArray<UTSJSONObject>, open var requestId: String?) : UTSObject()
