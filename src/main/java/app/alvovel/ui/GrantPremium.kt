/*
 * Sends a premium grant for the entered email and day count to the cloud account, then reports
 * success or failure through shared screen state.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import app.alvovel.cloud.AlvovelCloudAccount

internal suspend fun grantPremiumFromScreen(
    context: Context,
    duration: Int,
    grantEmail: MutableState<String>,
    grantMessage: MutableState<String>,
    grantBusy: MutableState<Boolean>,
) {
    AlvovelCloudAccount.grantPremium(context, grantEmail.value, duration)
        .onSuccess { grantMessage.value = "Alvovel Pro granted for $duration days." }
        .onFailure { grantMessage.value = it.message ?: "Grant failed." }
    // Reset whichever branch ran.
    grantBusy.value = false
}
