/*
 * Renders one body-style text in the critical status color from a single display string.
 */
package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val WorkoutsScreenDeleteText: @Composable () -> Unit =
    {
        Text(
            text = alvovelDisplayText("Delete"),
            color = Palette.statusCritical,
            style = AlvovelType.body,
        )
    }
