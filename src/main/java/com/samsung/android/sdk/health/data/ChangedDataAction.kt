/*
 * Reads changed data from the health data store. It sends the request under the client's package
 * name, with the callback wrapped so the store can give a single reply.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.internal.ResponseMapper
import com.samsung.android.sdk.health.data.request.ChangedDataRequest

class ChangedDataAction(
    val client: ClientContext,
    val request: ChangedDataRequest,
    val callback: ResultCallback<ChangedData>
) : (IHealthDataStore) -> Unit {

    override fun invoke(storeInterface: IHealthDataStore) {
        storeInterface.readChanges(
            client.packageName,
            request,
            ResponseMapper.toSingleCallback(callback, null)
        )
    }
}
