/*
 * Fills a play triangle like DrawPlayIcon's, but slightly larger and shifted right, in a different
 * fixed color.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

private object DrawPlayIconAlt : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val path = Path().apply {
            // On a 100x100 canvas the points are (28,14), (84,50) and (28,86); a non-square canvas
            // stretches the shape.
            moveTo(canvas.size.width * 0.28f, canvas.size.height * 0.14f)
            lineTo(canvas.size.width * 0.84f, canvas.size.height * 0.50f)
            lineTo(canvas.size.width * 0.28f, canvas.size.height * 0.86f)
            close()
        }
        canvas.drawPath(path, Color(0xFFFFB62E))
    }
}
