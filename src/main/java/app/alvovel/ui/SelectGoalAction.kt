/*
 * Holds one goal option and, when invoked, writes it into the shared goal state, giving each
 * selectable option its own handler.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.analytics.TransformationEngine

internal class SelectGoalAction(
    private val option: TransformationEngine.Goal,
    private val goal: MutableState<TransformationEngine.Goal>,
) : () -> Unit {
    override fun invoke() {
        goal.value = option
    }
}
