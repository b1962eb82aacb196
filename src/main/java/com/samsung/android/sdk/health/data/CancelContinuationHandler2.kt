/*
 * Cancels the wrapped continuation when called. The throwable it receives becomes the cancellation
 * cause.
 */
package com.samsung.android.sdk.health.data

import kotlinx.coroutines.CancellableContinuation

class CancelContinuationHandler2(val continuation: CancellableContinuation<Any?>) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        continuation.cancel(throwable)
    }
}
