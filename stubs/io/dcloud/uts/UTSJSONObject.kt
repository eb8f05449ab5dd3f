// Stand-in for the app runtime's JSON object and JSON (io.dcloud.uts). Its keys are a map's plus
// the var fields that a subclass or object expression declares; JSON is handed on to Gson.
package io.dcloud.uts

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializer
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.Type

open class UTSJSONObject() {
    private val entries = LinkedHashMap<String, Any?>()

    constructor(map: kotlin.collections.Map<String, Any?>) : this() {
        entries.putAll(map)
    }

    private fun field(key: String): Field? = declaredFields(javaClass).firstOrNull { it.name == key }

    operator fun get(key: String): Any? = field(key)?.get(this) ?: entries[key]

    operator fun set(key: String, value: Any?) {
        val field = field(key)
        if (field != null) field.set(this, value) else entries[key] = value
    }

    fun toMap(): kotlin.collections.Map<String, Any?> =
        LinkedHashMap<String, Any?>().also { map -> declaredFields(javaClass).forEach { map[it.name] = it.get(this) }; map.putAll(entries) }

    override fun toString(): String = JSON.stringify(this)
}

private fun declaredFields(type: Class<*>): List<Field> =
    if (type == UTSJSONObject::class.java) listOf()
    else declaredFields(type.superclass) + type.declaredFields.filter {
        !Modifier.isStatic(it.modifiers) && !it.isSynthetic && !it.name.startsWith("$")
    }.onEach { it.isAccessible = true }

/** A parsed JSON value as the runtime holds it: UTSJSONObject, UTSArray, String, Boolean, Int or Double. */
internal fun toUTS(json: JsonElement): Any? = when {
    json.isJsonObject -> UTSJSONObject(json.asJsonObject.entrySet().associate { it.key to toUTS(it.value) })
    json.isJsonArray -> UTSArray<Any?>().apply { json.asJsonArray.forEach { add(toUTS(it)) } }
    json.isJsonNull -> null
    json.asJsonPrimitive.isBoolean -> json.asBoolean
    json.asJsonPrimitive.isString -> json.asString
    else -> json.asDouble.let { if (it % 1 == 0.0 && Math.abs(it) <= Int.MAX_VALUE) it.toInt() else it }
}

object JSON {
    private val gson = GsonBuilder()
        .registerTypeHierarchyAdapter(UTSJSONObject::class.java, JsonSerializer<UTSJSONObject> { src, _, context -> context.serialize(src.toMap()) })
        .registerTypeHierarchyAdapter(UTSJSONObject::class.java, JsonDeserializer { json, _, _ -> toUTS(json) as UTSJSONObject })
        .create()

    fun stringify(value: Any?): String = gson.toJson(value)

    /** null when the text doesn't parse as the type. */
    fun <T> parse(text: String, type: Type): T? = try {
        gson.fromJson<T>(text, type)
    } catch (e: Exception) {
        null
    }

    internal fun parse(text: String): Any? = toUTS(JsonParser.parseString(text))
}
