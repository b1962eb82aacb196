/*
 * Asks the cloud account to resend the verification email, shows a toast on success, and passes
 * null or the failure message to done.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast
import app.alvovel.cloud.AlvovelCloudAccount

internal suspend fun resendVerificationEmail(
    context: Context,
    done: (String?) -> Unit,
) {
    val result = AlvovelCloudAccount.resendVerification(context)
    if (result.isSuccess) {
        Toast.makeText(context, alvovelDisplayText(context, "Verification email sent"), Toast.LENGTH_LONG).show()
        done(null)
    }
    // This runs only on failure, because exceptionOrNull returns null after a success.
    result.exceptionOrNull()?.let { done(it.message) }
}
