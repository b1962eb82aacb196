/*
 * Cancels the wrapped single future when called. The throwable it receives, null or not, is
 * ignored.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.response.AsyncSingleFuture

class CancelSingleFutureHandler(val future: AsyncSingleFuture) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        future.cancel(true)
    }
}
