/*
 * Stores each string it receives into the shared password state, replacing the previous value.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

class PasswordChangeHandler(
    private val password: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        password.value = it
    }
}
