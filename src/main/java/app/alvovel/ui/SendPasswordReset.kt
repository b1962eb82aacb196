/*
 * Asks the cloud account to send a reset email, passes any failure message to done (null on
 * success), then shows a toast only on success.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast
import app.alvovel.cloud.AlvovelCloudAccount

suspend fun sendPasswordReset(context: Context, email: String, done: (String?) -> Unit) {
    val result = AlvovelCloudAccount.sendPasswordReset(
        context,
        email
    )
    done(
        result.exceptionOrNull()?.message
    )
    if (result.isSuccess) {
        Toast.makeText(context, alvovelDisplayText(context, "Password reset email sent"), Toast.LENGTH_LONG).show()
    }
}
