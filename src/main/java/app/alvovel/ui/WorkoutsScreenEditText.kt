/*
 * Renders one body-style text in the primary text color, styled like
 * WorkoutsScreenChangeSportText.
 */
package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val WorkoutsScreenEditText: @Composable () -> Unit =
    {
        Text(
            text = alvovelDisplayText("Edit…"),
            color = Palette.textPrimary,
            style = AlvovelType.body,
        )
    }
