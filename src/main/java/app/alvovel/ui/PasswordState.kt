/*
 * Supplies a new String Compose state that starts empty, and a new one on each call.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object PasswordState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
