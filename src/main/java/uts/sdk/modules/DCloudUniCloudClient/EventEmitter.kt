/*
 * Keeps lists of listeners keyed by event name and calls the matching list in registration order
 * on emit. A listener stays registered until off removes it.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import io.dcloud.uts.utsArrayOf

open class EventEmitter<T> {
  open var callbacks: Map<String, UTSArray<(arg: T) -> Any?>> = Map()
  open fun on(eventName: String, callback: (arg: T) -> Any?){
    if (!this.callbacks.has(eventName)) {
      this.callbacks.set(eventName, utsArrayOf())
    }
    val callbackArr: UTSArray<(arg: T) -> Any?> = this.callbacks.get(eventName)!!
    // Registering the same function twice is ignored; lambdas are compared by identity, so an
    // equivalent but separately created lambda counts as a new listener.
    if (callbackArr.includes(callback)) {
      return
    }
    callbackArr.push(callback)
  }
  /**
   * Unknown events and unregistered callbacks are left alone; only the first matching entry is
   * removed.
   */
  open fun off(eventName: String, callback: (arg: T) -> Any?){
    if (!this.callbacks.has(eventName)) {
      return
    }
    val callbackArr: UTSArray<(arg: T) -> Any?> = this.callbacks.get(eventName)!!
    if (callbackArr.includes(callback)) {
      callbackArr.splice(callbackArr.indexOf(callback), 1)
    }
  }
  open fun emit(eventName: String, arg: T){
    if (!this.callbacks.has(eventName)) {
      return
    }
    val callbackArr: UTSArray<(arg: T) -> Any?> = this.callbacks.get(eventName)!!
    for(callback in callbackArr){
      // A listener that throws is logged, and the remaining listeners for the event still run.
      try {
        callback(arg)
      }
      catch (error: Throwable) {
        console.error(error);
      }
    }
  }
}
