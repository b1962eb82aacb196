/*
 * Callback that fails a suspended coroutine with the received throwable.
 */
package com.samsung.android.sdk.health.data

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class ResumeFailureLambda(
    private val continuation: CancellableContinuation<Any>
) : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        // Resuming a completed or cancelled continuation again throws, so inactive ones are left
        // alone.
        if (continuation.isActive) {
            continuation.resumeWithException(t)
        }
    }
}
