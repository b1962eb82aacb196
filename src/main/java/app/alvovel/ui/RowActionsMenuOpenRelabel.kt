/*
 * Switches from the row menu to the relabel view by closing the menu and then setting relabelOpen
 * to true.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class RowActionsMenuOpenRelabel(
    private val open: MutableState<Boolean>,
    private val relabelOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setRowActionsMenuOpen(open, false)
        setRowActionsMenuRelabelOpen(relabelOpen, true)
    }
}
