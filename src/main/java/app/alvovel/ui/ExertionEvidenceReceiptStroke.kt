/*
 * Draws a faint white hairline, 0.8 dp thick, across the top edge at the full width of the drawing
 * area.
 */
package app.alvovel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

private fun DrawScope.ExertionEvidenceReceiptStroke() {
    drawLine(Color.White.copy(alpha = 0.11f), Offset(0f, 0f), Offset(size.width, 0f), strokeWidth = 0.8.dp.toPx())
}
