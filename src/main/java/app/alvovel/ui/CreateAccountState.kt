/*
 * Supplies a new Compose state that starts with account creation selected.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CreateAccountState : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(true)
}
