/*
 * Draws the dialog's "Cancel" text inside a row, in a fixed color when cinematic is true and
 * Palette.textSecondary otherwise.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class CoachGoalDialogCancelLabel(
    private val cinematic: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            alvovelDisplayText("Cancel"),
            color = if (cinematic) Color(0xFF9CB0B8) else Palette.textSecondary,
        )
    }
}

@Composable
internal fun RowScope.cancelButtonLabel(cinematic: Boolean) = with(CoachGoalDialogCancelLabel(cinematic)) { invoke() }
