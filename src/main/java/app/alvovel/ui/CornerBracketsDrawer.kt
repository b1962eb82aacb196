/*
 * Draws in the DrawScope's own coordinates, so the brackets follow whatever size the drawing area
 * has. Every segment goes through the local line helper with one accent colour.
 */
package app.alvovel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

// Draws the four corner brackets of the scan frame and a horizontal line through its middle.
internal object CornerBracketsDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        with(canvas) {
            // Each bracket arm is 34 dp, so 102 px at density 3. If the area is narrower than two
            // arms, the top and bottom brackets overlap.
            val corner = 34.dp.toPx()
            val stroke = 3.dp.toPx()
            val accent = Color(0xFF73F0EA)
            // The defaults give full opacity and the 3 dp stroke. Only the middle line overrides
            // them.
            fun line(a: Offset, b: Offset, alpha: Float = 1f, width: Float = stroke) {
                drawLine(
                    color = accent.copy(alpha = alpha),
                    start = a,
                    end = b,
                    strokeWidth = width
                )
            }

            // Top-left corner: both arms meet at the origin.
            line(Offset(0f, corner), Offset(0f, 0f))
            line(Offset(0f, 0f), Offset(corner, 0f))
            line(Offset(size.width - corner, 0f), Offset(size.width, 0f))
            line(Offset(size.width, 0f), Offset(size.width, corner))
            // The bottom corners mirror the top ones, with y measured from size.height.
            line(Offset(0f, size.height - corner), Offset(0f, size.height))
            line(Offset(0f, size.height), Offset(corner, size.height))
            line(Offset(size.width - corner, size.height), Offset(size.width, size.height))
            line(Offset(size.width, size.height), Offset(size.width, size.height - corner))
            // Inset 8 dp from each side, so on a 300 px wide area at density 2 the line runs from
            // 16 to 284 px.
            line(
                Offset(8.dp.toPx(), size.height / 2),
                Offset(size.width - 8.dp.toPx(), size.height / 2),
                alpha = 0.86f,
                width = 2.dp.toPx()
            )
        }
    }
}
