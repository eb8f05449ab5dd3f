// The stand-in server's database (not the real service): in-memory collections that evaluate the
// stage chains the client sends. Any other stage or command is refused
// with an error that names it.
package standin

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import java.util.UUID

class StandInDatabase {
    private val collections = HashMap<String, MutableList<UTSJSONObject>>()

    /** {command} runs one chain; {multiCommand: [{command}..]} runs each and reports each. */
    @Synchronized
    fun run(event: UTSJSONObject): Any? {
        val commands = event["multiCommand"] as UTSArray<*>? ?: return execute(event["command"] as UTSJSONObject)
        return mapOf("dataList" to commands.map { command ->
            try {
                mapOf("errCode" to 0, "errMsg" to "", "data" to execute((command as UTSJSONObject)["command"] as UTSJSONObject))
            } catch (e: Exception) {
                mapOf("errCode" to "DATABASE_ERROR", "errMsg" to e.message)
            }
        })
    }

    private fun execute(command: UTSJSONObject): Any {
        var collection: MutableList<UTSJSONObject> = ArrayList()
        var docs: List<UTSJSONObject> = collection
        var fields: List<String>? = null
        var skip = 0
        // There is no default page size: a get without limit returns every match. The real
        // database caps a plain get by default.
        var limit = Int.MAX_VALUE
        for (stage in command["\$stages"] as UTSArray<*>) {
            val method = (stage as UTSJSONObject)["\$method"]
            val param = stage["\$param"] as UTSArray<*>? ?: UTSArray<Any?>()
            when (method) {
                "collection" -> { collection = collections.getOrPut(param[0] as String) { ArrayList() }; docs = collection }
                "doc" -> docs = docs.filter { it["_id"] == param[0] }
                "where" -> docs = docs.filter { test(it, param[0], true) }
                "field" -> fields = (param[0] as String).split(",").map { it.trim() }
                "skip" -> skip = (param[0] as Number).toInt()
                "limit" -> limit = (param[0] as Number).toInt()
                "orderBy" -> docs = docs.sortedWith((param[0] as String).split(",").map { order ->
                    val (field, direction) = (order.trim() + " asc").split(" ")
                    val comparator = Comparator<UTSJSONObject> { a, b -> compare(a[field], b[field]) ?: 0 }
                    if (direction == "desc") comparator.reversed() else comparator
                }.reduce { a, b -> a.then(b) })
                "get", "getTemp" -> {
                    val data = docs.drop(skip).take(limit).map { doc -> UTSJSONObject(doc.toMap().filterKeys { fields == null || it == "_id" || it in fields }) }
                    val getCount = (param.getOrNull(0) as UTSJSONObject?)?.get("getCount") == true
                    return if (getCount) mapOf("data" to data, "count" to docs.size) else mapOf("data" to data)
                }
                "count" -> return mapOf("total" to docs.size)
                "add" -> {
                    val added = (param[0] as? UTSArray<*> ?: listOf(param[0])).map { data ->
                        UTSJSONObject((data as UTSJSONObject).toMap()).also { doc ->
                            doc["_id"] = doc["_id"] ?: UUID.randomUUID().toString().replace("-", "")
                            collection.add(doc)
                        }["_id"]
                    }
                    return if (param[0] is UTSArray<*>) mapOf("ids" to added, "inserted" to added.size) else mapOf("id" to added[0])
                }
                "update" -> {
                    docs.forEach { doc -> (param[0] as UTSJSONObject).toMap().forEach { (key, value) -> doc[key] = value } }
                    return mapOf("updated" to docs.size)
                }
                "remove" -> {
                    val removed = docs.toSet()
                    collection.removeAll { it in removed }
                    return mapOf("deleted" to removed.size)
                }
                else -> throw IllegalArgumentException("unsupported stage: $method")
            }
        }
        throw IllegalArgumentException("no stage that reads or writes")
    }

    private fun same(a: Any?, b: Any?) = if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

    private fun compare(a: Any?, b: Any?): Int? = when {
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is String && b is String -> a.compareTo(b)
        else -> null
    }

    /**
     * Whether value meets expected: a where object at the top (each key against the doc's value), a
     * command ({$stages: [one stage]}), a regular expression ({source, flags}) or a plain value.
     */
    private fun test(value: Any?, expected: Any?, top: Boolean): Boolean {
        val condition = expected as? UTSJSONObject ?: return same(value, expected)
        val stage = (condition["\$stages"] as UTSArray<*>?)?.get(0) as UTSJSONObject?
        if (stage == null) {
            return when {
                // Where keys are looked up as literal top-level keys, so a dotted path such as
                // "a.b" never reaches a nested field. The real database resolves dot notation.
                top -> condition.toMap().all { (key, item) -> test((value as UTSJSONObject)[key], item, false) }
                condition["source"] is String && condition["flags"] is String -> value is String && Regex(
                    condition["source"] as String,
                    (condition["flags"] as String).mapNotNull { mapOf('i' to RegexOption.IGNORE_CASE, 'm' to RegexOption.MULTILINE, 's' to RegexOption.DOT_MATCHES_ALL)[it] }.toSet()
                ).containsMatchIn(value)
                else -> same(value, expected)
            }
        }
        val arg = (stage["\$param"] as UTSArray<*>)[0]
        return when (stage["\$method"]) {
            "and" -> (arg as UTSArray<*>).all { test(value, it, top) }
            "or" -> (arg as UTSArray<*>).any { test(value, it, top) }
            "nor" -> (arg as UTSArray<*>).none { test(value, it, top) }
            "not" -> !test(value, arg, top)
            "eq" -> same(value, arg)
            "neq" -> !same(value, arg)
            "gt" -> (compare(value, arg) ?: 0) > 0
            "gte" -> (compare(value, arg) ?: -1) >= 0
            "lt" -> (compare(value, arg) ?: 0) < 0
            "lte" -> (compare(value, arg) ?: 1) <= 0
            "in" -> (arg as UTSArray<*>).any { same(value, it) }
            "nin" -> (arg as UTSArray<*>).none { same(value, it) }
            "exists" -> (value != null) == arg
            else -> throw IllegalArgumentException("unsupported command: " + stage["\$method"])
        }
    }
}
