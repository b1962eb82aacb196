/*
 * Draws the dialog's "Create plan" text inside a row, in a fixed color when cinematic is true and
 * Palette.accent otherwise.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class CoachGoalDialogCreatePlanLabel(
    private val cinematic: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            alvovelDisplayText("Create plan"),
            color = if (cinematic) Color(0xFF58E7C8) else Palette.accent,
        )
    }
}

@Composable
internal fun RowScope.saveButtonLabel(cinematic: Boolean) = with(CoachGoalDialogCreatePlanLabel(cinematic)) { invoke() }
