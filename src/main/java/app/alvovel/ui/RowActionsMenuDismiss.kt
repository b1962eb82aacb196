/*
 * Handles dismissal of the row menu by closing it and then reporting the row to onDismiss.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.WorkoutRow

internal class RowActionsMenuDismiss(
    private val onDismiss: (WorkoutRow) -> Unit,
    private val row: WorkoutRow,
    private val open: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The close happens first, so the menu state is already false by the time onDismiss runs.
        setRowActionsMenuOpen(open, false)
        onDismiss(row)
    }
}
