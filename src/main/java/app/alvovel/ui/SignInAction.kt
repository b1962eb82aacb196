/*
 * Sets busy, clears any old error, then calls onAuthenticate with the fixed create flag, the email
 * and password values read at call time, and a SignInErrorCallback.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

class SignInAction(
    private val onAuthenticate: (Boolean, String, String, (String?) -> Unit) -> Unit,
    private val create: Boolean,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        busy.value = true
        error.value = null
        onAuthenticate(create, email.value, password.value, SignInErrorCallback(busy, error))
    }
}
