package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.WorkoutRow

internal class RowActionsMenuEditAction(
    private val onEdit: (WorkoutRow) -> Unit,
    private val row: WorkoutRow,
    private val open: MutableState<Boolean>
) : () -> Unit {
    /**
     * Closes the menu before the row goes to the editor.
     */
    override fun invoke() {
        setRowActionsMenuOpen(open, false)
        // Hands the row to the editor as a manual entry with a display-form sport name.
        onEdit(row.copy(sport = WorkoutEditing.displaySport(row.sport), source = "manual"))
    }
}
