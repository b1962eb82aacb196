/*
 * Supplies a new Boolean Compose state that starts at false, and a new one on each call.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CreateAccountFlag : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
