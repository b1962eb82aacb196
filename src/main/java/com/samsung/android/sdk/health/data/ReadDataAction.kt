/*
 * Reads data records from the health data store. It sends the request under the client's package
 * name, with the callback wrapped for the store's single reply.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.internal.ResponseMapper
import com.samsung.android.sdk.health.data.request.ReadDataRequest

class ReadDataAction(
    val client: ClientContext,
    val request: ReadDataRequest,
    val callback: ResultCallback<ReadData>
) : (IHealthDataStore) -> Unit {

    override fun invoke(storeInterface: IHealthDataStore) {
        val singleCallback = ResponseMapper.toSingleCallback<ReadData, Any?>(callback, null)
        storeInterface.readData(client.packageName, request, singleCallback)
    }
}
