/*
 * Fills a right-pointing play triangle scaled to the canvas.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

private object DrawPlayIcon : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val path = Path().apply {
            // Points are fractions of the size: on a 100x100 canvas they are (25,15), (82,50) and
            // (25,85), and close() joins the last point back to the first.
            moveTo(canvas.size.width * 0.25f, canvas.size.height * 0.15f)
            lineTo(canvas.size.width * 0.82f, canvas.size.height * 0.50f)
            lineTo(canvas.size.width * 0.25f, canvas.size.height * 0.85f)
            close()
        }
        canvas.drawPath(path, Color(0xFF201202))
    }
}
