/*
 * Shows "Edit" once the plan state is configured and "Set goal" before that, in Palette.accent
 * either way.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.alvovel.analytics.GoalTrainingPlanState

private class CoachGoalPanelButtonLabel(
    private val state: GoalTrainingPlanState,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (state.configured) "Edit" else "Set goal", color = Palette.accent)
    }
}

@Composable
internal fun RowScope.coachGoalButtonLabel(state: GoalTrainingPlanState) = with(CoachGoalPanelButtonLabel(state)) { invoke() }
