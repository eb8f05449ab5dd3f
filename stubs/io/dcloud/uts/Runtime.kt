// Stand-in for the rest of the app runtime (io.dcloud.uts) that the files call.
package io.dcloud.uts

import io.dcloud.uts.gson.reflect.TypeToken
import java.lang.reflect.Type

open class UTSObject

open class UTSError(message: String) : Exception(message)

interface UTSEnumInt {
    val value: Int
}

annotation class JsonNotNull

class UTSRegExp(val source: String, val flags: String)

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}

private fun Number.whole() = toDouble() % 1 == 0.0

operator fun Number.plus(other: Number): Number = if (whole() && other.whole()) toLong() + other.toLong() else toDouble() + other.toDouble()

operator fun Number.times(other: Number): Number = if (whole() && other.whole()) toLong() * other.toLong() else toDouble() * other.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

/** As in JavaScript, a string pattern replaces the first match only. */
fun String.replace(searchValue: String, replaceValue: String): String = replaceFirst(searchValue, replaceValue)

object UTSAndroid {
    inline fun <reified T> getGenericType(): Type = object : TypeToken<T>() {}.type
}
