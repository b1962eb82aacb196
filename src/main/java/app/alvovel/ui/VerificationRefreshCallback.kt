/*
 * Finishes a verification refresh: busy goes back to false and error takes the given message,
 * which may be null.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

class VerificationRefreshCallback(
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : (String?) -> Unit {
    override fun invoke(message: String?) {
        busy.value = false
        error.value = message
    }
}
