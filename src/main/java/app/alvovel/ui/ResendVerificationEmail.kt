/*
 * Asks the cloud account to resend the verification email, then writes the outcome into message
 * and clears busy.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.alvovel.cloud.AlvovelCloudAccount

private suspend fun resendVerificationEmail(
    context: Context,
    message: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    // On success, message gets a fixed confirmation. On failure, it gets the exception's message,
    // which can be null.
    AlvovelCloudAccount.resendVerification(context).fold(
        onSuccess = { message.value = "Verification email sent." },
        onFailure = { message.value = it.message }
    )
    // This runs after either branch, so the busy flag drops whether the request succeeded or
    // failed.
    busy.value = false
}
