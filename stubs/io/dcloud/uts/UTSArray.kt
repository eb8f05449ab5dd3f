// Stand-in for the app runtime's array (io.dcloud.uts), with the members its callers use.
package io.dcloud.uts

open class UTSArray<T>() : ArrayList<T>() {
    constructor(vararg items: T) : this() {
        addAll(items)
    }

    val length: Int get() = size

    fun push(vararg items: T): Int {
        addAll(items)
        return size
    }

    fun forEach(callback: (item: T, index: Int) -> Unit) {
        for (i in indices) callback(get(i), i)
    }

    fun <R> map(transform: (T) -> R): UTSArray<R> = UTSArray<R>().also { out -> for (item in this) out.add(transform(item)) }

    fun includes(item: Any?): Boolean = contains(item)

    fun splice(start: Int, deleteCount: Int): UTSArray<T> {
        val removed = UTSArray<T>()
        repeat(deleteCount) { if (start < size) removed.add(removeAt(start)) }
        return removed
    }
}

fun <T> utsArrayOf(vararg items: T): UTSArray<T> = UTSArray(*items)

/** The runtime's Map: has/get/set, built empty or from [key, value] pairs. */
open class Map<K, V>() : LinkedHashMap<K, V>() {
    @Suppress("UNCHECKED_CAST")
    constructor(entries: UTSArray<UTSArray<Any?>>) : this() {
        for (entry in entries) put(entry[0] as K, entry[1] as V)
    }

    fun has(key: K): Boolean = containsKey(key)

    fun set(key: K, value: V): Map<K, V> {
        put(key, value)
        return this
    }
}
