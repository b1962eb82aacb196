/*
 * Wraps resendVerification as a no-argument callback. It holds the coroutine scope, busy flag,
 * error text and context, so a click handler can start the resend without passing them.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ScopedResendVerificationAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        resendVerification(scope, busy, error, context)
    }
}
