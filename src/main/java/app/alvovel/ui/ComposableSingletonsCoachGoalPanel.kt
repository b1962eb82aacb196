package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds the label of the remove action, kept as a single shared instance so it is not rebuilt on
 * recomposition.
 */
object ComposableSingletonsCoachGoalPanelKt {
    internal var lambda_1: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -200807942,
        false,
        @Composable fun RowScope.() {
            // Shown in the critical status colour to mark the action as destructive.
            Text(
                alvovelDisplayText("Remove"),
                color = Palette.statusCritical
            )
        }
    ) as @Composable RowScope.() -> Unit
}
