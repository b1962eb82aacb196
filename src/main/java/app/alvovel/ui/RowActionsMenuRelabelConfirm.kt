/*
 * Closes the row menu, then calls onRelabel with the row and the sportLabel captured when this
 * action was built.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.WorkoutRow

internal class RowActionsMenuRelabelConfirm(
    private val onRelabel: (WorkoutRow, String) -> Unit,
    private val row: WorkoutRow,
    private val sportLabel: String,
    private val open: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setRowActionsMenuOpen(open, false)
        // The label is fixed at construction, so later changes to the selection do not reach this
        // call.
        onRelabel(row, sportLabel)
    }
}
