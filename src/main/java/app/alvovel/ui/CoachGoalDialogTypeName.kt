/*
 * Maps each GoalEventType to its label wherever a string function is expected.
 */
package app.alvovel.ui

import app.alvovel.analytics.GoalEventType

internal object CoachGoalDialogTypeName : (GoalEventType) -> String {
    override fun invoke(it: GoalEventType) = it.label
}
