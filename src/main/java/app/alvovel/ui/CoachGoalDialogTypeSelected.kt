/*
 * Callback that stores the chosen GoalEventType in the shared state, which the save action later
 * reads as eventType.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.analytics.GoalEventType

private class CoachGoalDialogTypeSelected(
    private val typeState: MutableState<GoalEventType>,
) : (GoalEventType) -> Unit {
    override fun invoke(it: GoalEventType) {
        typeState.value = it
    }
}
