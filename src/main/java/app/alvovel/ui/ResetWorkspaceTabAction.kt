/*
 * Click action that returns the workspace tab state to tab 0.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class ResetWorkspaceTabAction(
    private val workspaceTabState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        workspaceTabState.value = 0
    }
}
