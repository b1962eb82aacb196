/*
 * Selects workspace tab index 2 by writing it into the shared tab state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class SelectWorkspaceTab2(
    private val workspaceTabDelegate: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        workspaceTabDelegate.value = 2
    }
}
