// Stand-in for the app runtime's promise (io.dcloud.uts), written from its callers. Handlers and
// coroutine blocks run on one runtime thread, as on an app's main thread.
package io.dcloud.uts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** The runtime thread: promise handlers, coroutine blocks and network callbacks run here. */
val UTSMainThread = Executors.newSingleThreadExecutor { Thread(it, "uts-main").apply { isDaemon = true } }
private val mainScope = CoroutineScope(UTSMainThread.asCoroutineDispatcher())

open class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private var state = 0 // 0 pending, 1 fulfilled, 2 rejected, 3 following another promise
    private var value: Any? = null
    private val listeners = ArrayList<(Int, Any?) -> Unit>()

    init {
        try {
            executor({ settle(1, it) }, { settle(2, it) })
        } catch (e: Throwable) {
            settle(2, e)
        }
    }

    // The first settle wins; a promise given as the value is followed.
    @Synchronized
    private fun settle(newState: Int, newValue: Any?, following: Boolean = false) {
        if (state != 0 && !(following && state == 3)) return
        if (newState == 1 && newValue is UTSPromise<*>) {
            state = 3
            newValue.listen { s, v -> settle(s, v, true) }
            return
        }
        state = newState
        value = newValue
        listeners.forEach { l -> UTSMainThread.execute { l(newState, newValue) } }
        listeners.clear()
    }

    @Synchronized
    private fun listen(listener: (Int, Any?) -> Unit) {
        if (state == 1 || state == 2) UTSMainThread.execute { listener(state, value) } else listeners.add(listener)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <R> next(onFulfilled: ((T) -> Any?)?, onRejected: ((Any?) -> Any?)?): UTSPromise<R> =
        UTSPromise { resolve, reject ->
            listen { s, v ->
                try {
                    val handler = if (s == 1) onFulfilled as ((Any?) -> Any?)? else onRejected
                    if (handler != null) resolve(handler(v) as R) else if (s == 1) resolve(v as R) else reject(v)
                } catch (e: Throwable) {
                    reject(e)
                }
            }
        }

    fun <R> then(onFulfilled: (T) -> R): UTSPromise<R> = next(onFulfilled, null)

    @Suppress("UNCHECKED_CAST")
    fun <R, E> then(onFulfilled: (T) -> R, onRejected: (E) -> Any?): UTSPromise<R> =
        next(onFulfilled, onRejected as (Any?) -> Any?)

    fun <R> catch(onRejected: (Any?) -> R): UTSPromise<R> = next(null, onRejected)

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <T> all(promises: UTSArray<UTSPromise<T>>): UTSPromise<UTSArray<T>> = UTSPromise { resolve, reject ->
            val values = UTSArray<Any?>(*arrayOfNulls(promises.size))
            var left = promises.size
            if (left == 0) resolve(UTSArray())
            promises.forEach { promise, index ->
                promise.then({ v -> values[index] = v; if (--left == 0) resolve(values as UTSArray<T>) }, { e: Any? -> reject(e) })
            }
        }
    }
}

suspend fun <T> UTSPromise<T>.await(): T = suspendCancellableCoroutine { c ->
    then({ c.resume(it) }, { e: Any? -> c.resumeWithException(e as? Throwable ?: UTSError(e.toString())) })
}

/** Runs the block on the runtime thread; its value, or the value of a promise it returns, resolves. */
@Suppress("UNCHECKED_CAST")
fun <T> wrapUTSPromise(block: suspend () -> Any?): UTSPromise<T> = UTSPromise { resolve, reject ->
    mainScope.launch {
        try {
            resolve(block() as T)
        } catch (e: Throwable) {
            reject(e)
        }
    }
}
