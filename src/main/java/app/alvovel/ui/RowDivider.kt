/*
 * Draws a thin horizontal rule with the app's divider thickness and hairline colour.
 */
package app.alvovel.ui

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

/** Hairline between form rows. */
@Composable
fun RowDivider() {
    HorizontalDivider(thickness = Metrics.divider, color = Palette.hairline)
}
