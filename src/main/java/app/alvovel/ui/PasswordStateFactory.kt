/*
 * Each call creates a separate Compose string state, so the object can be passed wherever a
 * no-argument factory function is expected.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PasswordStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
