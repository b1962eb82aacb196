/*
 * A () -> Unit that sets the shared quick-sheet flag to false.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class HideQuickSheet(private val showQuickSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showQuickSheet.value = false
    }
}
