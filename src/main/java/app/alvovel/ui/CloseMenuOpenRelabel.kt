/*
 * A no-argument callback that passes false with openState to setRowActionsMenuOpen, then true with
 * relabelOpenState to setRowActionsMenuRelabelOpen.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class CloseMenuOpenRelabel(
  private val openState: MutableState<Boolean>,
  private val relabelOpenState: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    setRowActionsMenuOpen(openState, false)
    setRowActionsMenuRelabelOpen(relabelOpenState, true)
  }
}
