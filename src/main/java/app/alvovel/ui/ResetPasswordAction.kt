/*
 * Sends a password reset email to the address in emailState and shows a success or error message.
 * Busy is cleared afterwards, whichever way the request ends.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import app.alvovel.cloud.AlvovelCloudAccount

private class CloudResetPasswordAction(
    private val context: Context,
    private val emailState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val busyState: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        AlvovelCloudAccount.sendPasswordReset(context, readEmail(emailState)).onSuccess { setMessage(messageState, "Password reset email sent.") }.onFailure { setMessage(messageState, it.message) }
        setBusy(busyState, false)
    }
}
