/*
 * Callback that resumes a coroutine with the result, cancelling the continuation if cancellation
 * races the resume.
 */
package com.samsung.android.sdk.health.data

import kotlinx.coroutines.CancellableContinuation

internal class ResumeContinuationLambda(
    private val continuation: CancellableContinuation<Any?>
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        continuation.resume(result, CancelContinuationHandler(continuation))
    }
}
