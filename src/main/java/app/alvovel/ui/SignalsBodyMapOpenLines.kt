/*
 * Draws five elbowed leader lines from callout columns at the left and right edges to landmark
 * points given as fractions of the canvas size. Each line runs horizontally from its card to a
 * shoulder 28dp short of the landmark's x, then angles into the landmark. Every path is stroked
 * twice, a wide faint pass under a thin brighter pass, and the landmark end gets a faint halo
 * under a small solid dot.
 */
package app.alvovel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

private object SignalsBodyMapOpenLines : (DrawScope) -> Unit {

    override fun invoke(canvas: DrawScope) {
        with(canvas) {
            val callout = 86.dp.toPx()
            val width = canvas.size.width
            val height = canvas.size.height
            // Right-side lines start 92dp in from the right edge, while left-side lines start 86dp
            // from the left edge.
            val rightEdge = width - 92.dp.toPx()
            val lineColor = Color(0xFFC8FAFF).copy(alpha = 0.62f)

            val lines = listOf(
                Triple(Offset(callout, height * 0.18f), Offset(width * 0.48f, height * 0.25f), true),
                Triple(Offset(callout, height * 0.40f), Offset(width * 0.455f, height * 0.292f), true),
                Triple(Offset(rightEdge, height * 0.28f), Offset(width * 0.53f, height * 0.32f), false),
                Triple(Offset(rightEdge, height * 0.55f), Offset(width * 0.66f, height * 0.46f), false),
                Triple(Offset(rightEdge, height * 0.82f), Offset(width * 0.60f, height * 0.78f), false),
            )

            lines.forEach { (start, end, leftSide) ->
                // Elbow point: horizontal from the card, then angled into the landmark
                val shoulder = if (leftSide) {
                    // The shoulder sits on the card's side of the landmark, so for a left card the
                    // last segment angles rightward into the landmark.
                    Offset(end.x - 28.dp.toPx(), start.y)
                } else {
                    Offset(end.x + 28.dp.toPx(), start.y)
                }
                val path = Path().apply {
                    moveTo(start.x, start.y)
                    lineTo(shoulder.x, shoulder.y)
                    lineTo(end.x, end.y)
                }
                drawPath(
                    path = path,
                    color = lineColor.copy(alpha = 0.12f),
                    style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
                )
                drawPath(
                    path = path,
                    color = lineColor,
                    style = Stroke(width = 0.8.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
                )
                drawCircle(lineColor.copy(alpha = 0.18f), radius = 5.dp.toPx(), center = end)
                drawCircle(Color(0xFF7FF7FF), radius = 1.8.dp.toPx(), center = end)
            }
        }
    }
}
