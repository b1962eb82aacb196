/*
 * Fetches the member list from the cloud account into screen state; on failure the previous list
 * stays and its message is shown instead.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import app.alvovel.cloud.AlvovelAdminUser
import app.alvovel.cloud.AlvovelCloudAccount

internal suspend fun loadAdminUsers(
    context: Context,
    adminUsers: MutableState<List<AlvovelAdminUser>>,
    grantMessage: MutableState<String>,
    adminUsersBusy: MutableState<Boolean>,
) {
    AlvovelCloudAccount.adminUsers(context)
        .onSuccess { adminUsers.value = it }
        .onFailure { grantMessage.value = it.message ?: "Could not load Alvovel members." }
    // Reset after success or failure alike.
    adminUsersBusy.value = false
}
