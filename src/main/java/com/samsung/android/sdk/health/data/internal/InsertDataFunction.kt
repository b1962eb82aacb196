/*
 * Sends an insert request to a health data store after filing the caller's pending result in a
 * shared registry under a fresh id, which the callback given to the store carries.
 */
package com.samsung.android.sdk.health.data.internal

import com.samsung.android.sdk.health.data.ClientContext
import com.samsung.android.sdk.health.data.CompletableResult
import com.samsung.android.sdk.health.data.IHealthDataStore
import com.samsung.android.sdk.health.data.request.InsertDataRequest

internal class InsertDataFunction(
    private val connection: ClientContext,
    private val request: InsertDataRequest,
    private val deferred: CompletableResult
) : Function1<IHealthDataStore, Unit> {
    override fun invoke(store: IHealthDataStore) {
        // Register the pending result under the next id and build its callback
        val callback = synchronized(CallbackRegistry::class.java) {
            val registry = CallbackRegistry.instance
            registry.results.put(registry.nextId, deferred)
            // The postfix increment gives the callback the same id used as the results key, and
            // only then moves nextId on; the class lock keeps the put and the increment together.
            CompletableCallback(registry.nextId++, registry.handler) }

        store.insertData(
            connection.packageName,
            request,
            callback
        )
    }
}
