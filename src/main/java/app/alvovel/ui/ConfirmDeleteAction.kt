/*
 * Invoked with no arguments, it sets the shared confirmDelete flag to true.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

class ConfirmDeleteAction(
    private val confirmDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = true
    }
}
