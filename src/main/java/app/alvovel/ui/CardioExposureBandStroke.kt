/*
 * Draws a faint white line, one dp thick, along the top edge across the full width of the draw
 * area.
 */
package app.alvovel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

private fun DrawScope.CardioExposureBandStroke() {
    drawLine(Color.White.copy(alpha = 0.10f), Offset.Zero, Offset(size.width, 0f), strokeWidth = 1.dp.toPx())
}
