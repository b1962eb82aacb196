/*
 * Draws a series as a line across a canvas, with points spread evenly over the width and the
 * series' own smallest value on the bottom edge and its largest on the top edge.
 */
package app.alvovel.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/** A small line of [values], oldest left, scaled between their own minimum and maximum. */
@Composable
fun Sparkline(values: List<Double>, stroke: Color, modifier: Modifier = Modifier.fillMaxWidth().height(Metrics.sparklineHeight)) {
    Canvas(modifier) {
        // Fewer than two points draw nothing, which also keeps the division by lastIndex below
        // away from zero.
        if (values.size < 2) return@Canvas
        val min = values.min()
        // A flat series gets range 1.0, so every point lies on the bottom edge.
        val range = (values.max() - min).takeIf { it > 0.0001 } ?: 1.0
        val path = Path()
        values.forEachIndexed { i, v ->
            val x = size.width * i / values.lastIndex
            // Canvas y grows downward, hence one minus the fraction: for [2, 4, 3] the middle
            // point lands at half the width and at y 0.
            val y = size.height * (1f - ((v - min) / range).toFloat())
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        drawPath(path, stroke, style = Stroke(width = 1.6.dp.toPx(), cap = StrokeCap.Round))
    }
}
