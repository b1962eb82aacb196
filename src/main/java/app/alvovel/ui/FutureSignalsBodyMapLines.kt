/*
 * Draws five straight leader lines on a Compose canvas. Each line runs from the inner vertical
 * midpoint of a card column to a landmark point placed as a fraction of the canvas size. Card
 * sizes arrive as dp values and are converted to pixels on every draw, so the drawing follows the
 * scope's density. Each line gets a larger, brighter dot at the card end and a smaller, dimmer dot
 * at the landmark end.
 */
package app.alvovel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/**
 * Leader lines connecting each sensor card to its body landmark.
 */
internal class FutureSignalsBodyMapLines(
    private val calloutWidth: Float,
    private val calloutHeight: Float,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        with(canvas) {
            val lineColor = Color.White.copy(alpha = 0.54f)
            val width = calloutWidth.dp.toPx()
            val height = calloutHeight.dp.toPx()
            // Card tops are fixed dp offsets, while landmark points scale with the canvas, so the
            // line angles change as the canvas is resized.
            val lines = listOf(
                leftCard(width, height, 30.dp.toPx()) to body(0.43f, 0.34f),
                leftCard(width, height, 150.dp.toPx()) to body(0.40f, 0.48f),
                leftCard(width, height, 270.dp.toPx()) to body(0.45f, 0.60f),
                rightCard(width, height, 92.dp.toPx()) to body(0.60f, 0.38f),
                rightCard(width, height, 218.dp.toPx()) to body(0.58f, 0.60f),
            )
            lines.forEach { (start, end) ->
                drawLine(
                    color = lineColor,
                    start = start,
                    end = end,
                    strokeWidth = 1.25f.dp.toPx(),
                    cap = StrokeCap.Round,
                )
                drawCircle(Color.White.copy(alpha = 0.78f), radius = 3.2f.dp.toPx(), center = start)
                drawCircle(Color.White.copy(alpha = 0.38f), radius = 2.0f.dp.toPx(), center = end)
            }
        }
    }

    /**
     * Left cards touch the left edge, so their inner edge is at x = width, and y is the card's
     * vertical centre; for example, top 30dp with a 60dp card gives 60dp.
     */
    private fun leftCard(width: Float, height: Float, top: Float): Offset =
        Offset(width, top + height * 0.5f)

    private fun DrawScope.rightCard(width: Float, height: Float, top: Float): Offset =
        Offset(size.width - width, top + height * 0.5f)

    private fun DrawScope.body(fx: Float, fy: Float): Offset =
        Offset(size.width * fx, size.height * fy)
}
