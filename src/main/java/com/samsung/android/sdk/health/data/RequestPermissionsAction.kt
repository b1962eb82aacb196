/*
 * Requests permissions through the health data store. When the store returns an intent, it starts
 * that intent from the given activity. The granted list reaches the callback as a set through
 * toHashSet, and launch failures go to the same callback.
 */
package com.samsung.android.sdk.health.data

import android.app.Activity
import com.samsung.android.sdk.health.data.error.InvalidRequestException
import com.samsung.android.sdk.health.data.internal.ResponseMapper

class RequestPermissionsAction(
    val client: ClientContext,
    val permissions: Set<Permission<*>>,
    val callback: ResultCallback<Set<Permission<*>>>,
    val activity: Activity
) : (IHealthDataStore) -> Unit {

    fun requestPermissions(healthDataStore: IHealthDataStore) {
        val intent = healthDataStore.requestPermissions(
            client.packageName,
            ArrayList<Permission<*>>(permissions),
            ResponseMapper.toSingleCallback<Set<Permission<*>>, List<Permission<*>>>(callback, Companion::toHashSet)
        )
        // A null intent means nothing is launched here. The callback has already been handed to
        // the store.
        if (intent != null) {
            try {
                verify(activity)
                activity.startActivity(intent)
            } catch (e: Exception) {
                callback.onError(InvalidRequestException(1001, "Invalid instance of Activity"))
            }
        }
    }

    override fun invoke(storeInterface: IHealthDataStore) {
        requestPermissions(storeInterface)
    }

    companion object {
        @JvmStatic
        fun toHashSet(list: List<Permission<*>>): Set<Permission<*>> {
            return HashSet(list)
        }
    }
}
