/*
 * Cancels the wrapped future when called. The throwable it receives, whether null or not, is
 * ignored.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.response.AsyncCompletableFuture

class CancelCompletableFutureHandler(val future: AsyncCompletableFuture) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        future.cancel(true)
    }
}
