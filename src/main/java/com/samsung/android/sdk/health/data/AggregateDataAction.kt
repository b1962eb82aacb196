/*
 * Sends an aggregate request to the health data store under the client's package name. The
 * callback is wrapped for a single reply, and the store delivers the result or error later.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.internal.ResponseMapper
import com.samsung.android.sdk.health.data.request.AggregateRequest

class AggregateDataAction(
    val client: ClientContext,
    val request: AggregateRequest,
    val callback: ResultCallback<AggregatedData<Value>>
) : (IHealthDataStore) -> Unit {
    override operator fun invoke(storeInterface: IHealthDataStore) {
        // The second argument is null here. GrantedPermissionsAction passes a List-to-Set
        // converter in this position instead.
        val singleCallback = ResponseMapper.toSingleCallback<AggregatedData<Value>, Any?>(callback, null)
        storeInterface.aggregateData(client.packageName, request, singleCallback)
    }
}
