/*
 * Lets a suspending caller wait on an AsyncSingleFuture. Run as a coroutine body, it registers
 * result and failure callbacks, run on the given executor, and returns at once.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.response.AsyncSingleFuture
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.ExecutorService

// Coroutine body that forwards the future's result or failure to the continuation
class SingleFutureAwaiter(
    val future: AsyncSingleFuture,
    val executor: ExecutorService,
    val continuation: CancellableContinuation<Any?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The continuation stays suspended until one of these callbacks fires. Both handlers are
        // Kotlin functions, so each is wrapped in ConsumerAdapter.
        future.setCallback(
            executor,
            ConsumerAdapter(ResumeContinuationLambda(continuation)),
            ConsumerAdapter(ResumeFailureLambda(continuation))
        )
    }
}
