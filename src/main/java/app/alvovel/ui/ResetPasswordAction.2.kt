/*
 * Wraps resetPassword as a no-argument callback. It holds the coroutine scope, busy flag, error
 * text, context and email, so a button can start the reset without passing them. The email is
 * handed over as the state object, not as its current text.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ScopedResetPasswordAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val context: Context,
    private val email: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        resetPassword(scope, busy, error, context, email)
    }
}
