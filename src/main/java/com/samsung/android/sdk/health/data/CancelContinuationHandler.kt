/*
 * Wraps a coroutine continuation as a callback that cancels it with the throwable it receives.
 */
package com.samsung.android.sdk.health.data

import kotlinx.coroutines.CancellableContinuation

internal class CancelContinuationHandler(
    private val continuation: CancellableContinuation<Any>
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        continuation.cancel(t)
    }
}
