/*
 * Callback that stores each new date text as typed, with no filtering.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class CoachGoalDialogDateChanged(
    private val dateState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        dateState.value = it
    }
}
