/*
 * Renders one body-style text in the primary text color from a single display string.
 */
package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val WorkoutsScreenChangeSportText: @Composable () -> Unit =
    {
        Text(
            text = alvovelDisplayText("Change sport…"),
            color = Palette.textPrimary,
            style = AlvovelType.body,
        )
    }
