/*
 * Finishes a sign-in attempt by setting busy to false and storing the message, possibly null, as
 * the error.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

class SignInErrorCallback(
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : (String?) -> Unit {
    override fun invoke(message: String?) {
        busy.value = false
        error.value = message
    }
}
