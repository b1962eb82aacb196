/*
 * Supplies a new Compose state that starts false, with no entry chosen yet.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EntryChosenState : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
