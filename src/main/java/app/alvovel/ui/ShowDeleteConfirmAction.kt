/*
 * Opens the delete confirmation by setting its shared flag to true.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class ShowDeleteConfirmAction(
    private val confirmDelete: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = true
    }
}
