/*
 * Selects workspace tab index 1 by writing it into the shared tab state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class SelectWorkspaceTab1(
    private val workspaceTabDelegate: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        workspaceTabDelegate.value = 1
    }
}
