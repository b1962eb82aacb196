/*
 * Callback that sets the editing flag to true; repeated calls leave it true.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class CoachGoalPanelEditOpen(
    private val editingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editingState.value = true
    }
}
