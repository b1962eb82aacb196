/*
 * Closes the row menu, then passes the row unchanged to onEdit.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.WorkoutRow

internal class RowActionsMenuEditRow(
    private val onEdit: (WorkoutRow) -> Unit,
    private val row: WorkoutRow,
    private val open: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setRowActionsMenuOpen(open, false)
        // No copy is made here, so the editor receives the same row with its original sport and
        // source.
        onEdit(row)
    }
}
