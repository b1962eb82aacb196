/*
 * Lets a Kotlin one-argument function be passed where a java.util.function.Consumer is expected.
 */
package com.samsung.android.sdk.health.data

import java.util.function.Consumer

class ConsumerAdapter<T>(val function: Function1<T, Unit>) : Consumer<T> {
    override fun accept(o: T) {
        function(o)
    }
}
