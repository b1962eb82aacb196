/*
 * Renders the menu text for the sport action. The text depends on whether the row's sport is still
 * the automatic "detected" value.
 */
package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.alvovel.data.WorkoutRow

internal class RowActionsMenuChangeSportLabel(
    private val row: WorkoutRow
) {
    @Composable
    operator fun invoke() {
        Text(
            (if (row.sport.equals("detected", ignoreCase = true)) {
                "Choose sport…"
            } else {
                "Change sport…"
            }).alvovelDisplayText(),
            color = Palette.textPrimary,
            style = AlvovelType.body
        )
    }
}
