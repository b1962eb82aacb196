/*
 * Resumes the continuation with the throwable as a failure, but only while it is still active.
 * Resuming an already resumed continuation throws.
 */
package com.samsung.android.sdk.health.data

import kotlinx.coroutines.CancellableContinuation

class ResumeWithFailureHandler(val continuation: CancellableContinuation<Any?>) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        if (continuation.isActive) {
            val result = kotlin.Result.failure<Any>(throwable)
            continuation.resumeWith(result)
        }
    }
}
