/*
 * A no-argument callback that first passes false with openState to setRowActionsMenuOpen, then
 * hands the captured row to onEdit.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

import app.alvovel.data.WorkoutRow

private class EditRowAction(
  private val onEdit: (WorkoutRow) -> Unit,
  private val row: WorkoutRow,
  private val openState: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    setRowActionsMenuOpen(openState, false)
    onEdit(row)
  }
}
