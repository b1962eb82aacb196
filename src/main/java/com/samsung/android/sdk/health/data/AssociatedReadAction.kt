/*
 * Reads associated data from the health data store. When given a store interface, it sends the
 * request under the client's package name and hands over the wrapped callback, which the store
 * answers later.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.internal.ResponseMapper
import com.samsung.android.sdk.health.data.request.AssociatedReadRequest

class AssociatedReadAction(
    val client: ClientContext,
    val request: AssociatedReadRequest,
    val callback: ResultCallback<AssociatedData<Value, Value>>
) : (IHealthDataStore) -> Unit {

    override fun invoke(storeInterface: IHealthDataStore) {
        val singleCallback = ResponseMapper.toSingleCallback<AssociatedData<Value, Value>, Any?>(callback, null)
        storeInterface.readAssociatedData(client.packageName, request, singleCallback)
    }
}
