/*
 * Builds query command values: every public method pushes one named Stage with its params onto
 * cmdStages through _push and returns the JSON form of the push result. Logical methods take other
 * command objects, comparison and array methods take plain values, and the geo methods first copy
 * selected keys of their argument into a new object.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.utsArrayOf

open class UniCloudDBCommand {
    companion object {
        /**
         * All public methods funnel through here. The params array becomes the stage arguments, so
         * how each caller wraps its input decides the shape that is sent.
         */
        private fun _push(method: String, param: UTSArray<Any>): UTSJSONObject {
            return cmdStages.push(Stage(method, param)).toJSON()
        }
        // 逻辑运算
        fun and(args: UTSArray<UTSJSONObject>) = _push("and", utsArrayOf(args))
        fun or(args: UTSArray<UTSJSONObject>) = _push("or", utsArrayOf(args))
        fun not(arg: UTSJSONObject) = _push("not", utsArrayOf(arg))
        fun nor(args: UTSArray<UTSJSONObject>) = _push("nor", utsArrayOf(args))
        // 比较操作
        fun eq(arg: Any) = _push("eq", utsArrayOf(arg))
        fun neq(arg: Any) = _push("neq", utsArrayOf(arg))
        fun lt(arg: Any) = _push("lt", utsArrayOf(arg))
        fun lte(arg: Any) = _push("lte", utsArrayOf(arg))
        fun gt(arg: Any) = _push("gt", utsArrayOf(arg))
        fun gte(arg: Any) = _push("gte", utsArrayOf(arg))
        // 数组操作
        fun `in`(arr: UTSArray<Any>) = _push("in", utsArrayOf(arr))
        fun nin(arr: UTSArray<Any>) = _push("nin", utsArrayOf(arr))
        fun exists(arg: Boolean) = _push("exists", utsArrayOf(arg))
        /**
         * This is the only method with two params: mod(4, 1) gives params [4, 1].
         */
        fun mod(divisor: Number,remainder:Number) = _push("mod", utsArrayOf(divisor,remainder))
        fun all(arr: UTSArray<Any>) = _push("all", utsArrayOf(arr))
        fun elemMatch(arg: UTSJSONObject) = _push("elemMatch", utsArrayOf(arg))
        fun size(arg:Number) = _push("size", utsArrayOf(arg))
        // 地理位置中的点 坐标
        fun geoNear(arg: UTSJSONObject) = _push("geoNear", utsArrayOf(object : UTSJSONObject() {
            var geometry = arg["geometry"]
            var minDistance = arg["minDistance"]
            var maxDistance = arg["maxDistance"]
        }))
        // 区域（查询指定的几何对象是否在指定区域内）可通过 $geoWithin 加上 $geometry 和 $centerSphere 方法来实现地理空间查询。
        fun geoWithin(arg: UTSJSONObject) = _push("geoWithin", utsArrayOf(object : UTSJSONObject() {
            var geometry = arg["geometry"]
            var centerSphere = arg["centerSphere"]
        }))
        // 方法选择与指定的地理空间对象相交的文档
        fun geoIntersects(arg: UTSJSONObject) = _push("geoIntersects", utsArrayOf(object : UTSJSONObject() {
            var geometry = arg["geometry"]
        }))
    }

}
