/*
 * Lets a suspending caller wait on an AsyncCompletableFuture. Run as a coroutine body, it only
 * registers success and failure callbacks, which run on the given executor, and then returns.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.response.AsyncCompletableFuture
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.ExecutorService

// Coroutine body that forwards the future's completion or failure to the continuation
class CompletableFutureAwaiter(
    val future: AsyncCompletableFuture,
    val executor: ExecutorService,
    val continuation: CancellableContinuation<Any?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The continuation stays suspended until the future calls one of these callbacks. The
        // failure handler is a Kotlin function, so ConsumerAdapter wraps it.
        future.setCallback(
            executor,
            ResumeSuccessLambda(continuation),
            ConsumerAdapter(ResumeWithFailureHandler(continuation))
        )
    }
}
