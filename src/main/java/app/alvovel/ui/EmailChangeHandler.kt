/*
 * Callback that stores each string it receives into the shared email state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

class EmailChangeHandler(
    private val email: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        email.value = it
    }
}
