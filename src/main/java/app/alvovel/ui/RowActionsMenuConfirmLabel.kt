/*
 * Renders the menu entry that confirms a sport.
 */
package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class RowActionsMenuConfirmLabel(
    private val sportLabel: String
) {
    @Composable
    operator fun invoke() {
        Text(
            "Confirm $sportLabel".alvovelDisplayText(),
            color = Palette.textPrimary,
            style = AlvovelType.body
        )
    }
}
