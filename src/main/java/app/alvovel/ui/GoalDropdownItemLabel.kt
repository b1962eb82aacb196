/*
 * Draws a generic dropdown item by formatting value with name, in white when cinematic is true and
 * Palette.textPrimary otherwise.
 */
package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class GoalDropdownItemLabel<T>(
    private val name: (T) -> String,
    private val value: T,
    private val cinematic: Boolean,
) {
    @Composable
    operator fun invoke() {
        Text(name(value), color = if (cinematic) Color.White else Palette.textPrimary)
    }
}
