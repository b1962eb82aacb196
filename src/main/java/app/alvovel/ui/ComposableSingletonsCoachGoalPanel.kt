package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds the label of the remove action, created once as a plain composable lambda.
 */
object ComposableSingletonsCoachGoalPanelKt {
    internal var removeGoalLabel: @Composable RowScope.() -> Unit = {
            // Shown in the critical status colour to mark the action as destructive.
            Text(
                alvovelDisplayText("Remove"),
                color = Palette.statusCritical
            )
    }
}
