/*
 * Sets busy, clears any old error, then passes onResendVerification a ResendErrorCallback over the
 * same states to finish the request.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

class ResendVerificationAction(
    private val onResendVerification: ((String?) -> Unit) -> Unit,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        busy.value = true
        error.value = null
        onResendVerification(ResendErrorCallback(busy, error))
    }
}
