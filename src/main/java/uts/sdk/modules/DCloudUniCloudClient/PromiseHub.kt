/*
 * Caches a promise from a factory so that repeated exec calls share one in-flight or settled
 * promise, and calls the factory again only when the retry rule allows. exec marks the hub
 * PENDING, and handlers chained onto the new promise set FULFILLED or REJECTED as it settles;
 * needRetry compares that status with retryRule.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise

open class PromiseHub<T> {
    open lateinit var createPromise: () -> UTSPromise<T>;
    open lateinit var retryRule: PROMISE_RETRY_RULE;
    open var status: PROMISE_STATUS = PROMISE_STATUS.INITIAL
    constructor(
        createPromise: () -> UTSPromise<T>,
        retryRule: PROMISE_RETRY_RULE = PROMISE_RETRY_RULE.REJECTED
    ) {
        this.createPromise = createPromise
        this.retryRule = retryRule
    }
    open var promise: UTSPromise<T>? = null
    open val needRetry: Boolean
        get() {
            // Before the first exec there is no promise to reuse.
            if(status === PROMISE_STATUS.INITIAL){
                return true
            }
            return when (retryRule) {
                PROMISE_RETRY_RULE.REJECTED -> status === PROMISE_STATUS.REJECTED
                PROMISE_RETRY_RULE.NOT_PENDING -> status !== PROMISE_STATUS.PENDING
            }
        }
    fun exec(): UTSPromise<T> {
        if(!needRetry){
            return this.promise!!;
        }
        this.status = PROMISE_STATUS.PENDING
        this.promise = this.createPromise().then(fun (res): T {
            this.status = PROMISE_STATUS.FULFILLED
            return res;
        }, fun(err: UTSError){
            this.status = PROMISE_STATUS.REJECTED
            throw err;
        })
        return this.promise!!
    }
}
