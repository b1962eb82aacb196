/*
 * Renders one body-style text in the critical status color, styled like WorkoutsScreenDeleteText.
 */
package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val WorkoutsScreenDismissNotWorkoutText: @Composable () -> Unit =
    {
        Text(
            text = alvovelDisplayText("Dismiss (not a workout)"),
            color = Palette.statusCritical,
            style = AlvovelType.body,
        )
    }
