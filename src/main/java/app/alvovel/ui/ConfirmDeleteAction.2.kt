/*
 * Confirm handler that closes the delete dialog by clearing its flag, then runs the deletion
 * callback.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class ConfirmedDeleteAction(
    private val onDelete: () -> Unit,
    private val confirmDelete: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
        onDelete()
    }
}
