/*
 * Asks the health data store which of the given permissions are granted and reports them as a Set.
 * The set is copied into an ArrayList for the store call, and toHashSet turns the List the store
 * answers with back into a set.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.internal.ResponseMapper

class GrantedPermissionsAction(
    val client: ClientContext,
    val permissions: Set<Permission<*>>,
    val callback: ResultCallback<Set<Permission<*>>>
) : (IHealthDataStore) -> Unit {

    fun queryGrantedPermissions(storeInterface: IHealthDataStore) {
        val singleCallback = ResponseMapper.toSingleCallback<Set<Permission<*>>, List<Permission<*>>>(callback, Companion::toHashSet)
        storeInterface.getGrantedPermissions(
            client.packageName,
            ArrayList<Permission<*>>(permissions),
            singleCallback
        )
    }

    override fun invoke(storeInterface: IHealthDataStore) {
        queryGrantedPermissions(storeInterface)
    }

    companion object {
        @JvmStatic
        fun toHashSet(list: List<Permission<*>>): Set<Permission<*>> {
            return HashSet(list)
        }
    }
}
