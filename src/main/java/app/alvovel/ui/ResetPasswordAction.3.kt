/*
 * Sets busy, then calls onResetPassword with the email value read at call time and a
 * ResetPasswordErrorCallback. The old error is not cleared first.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

class ResetPasswordAction(
    private val onResetPassword: (String, (String?) -> Unit) -> Unit,
    private val busy: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        busy.value = true
        onResetPassword(email.value, ResetPasswordErrorCallback(busy, error))
    }
}
