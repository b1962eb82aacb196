/*
 * Draws a bare sparkline of the latest 42 points of normalizedTrajectory over the four metrics. It
 * fills the whole canvas with no insets, guides or end marker, and skips drawing when fewer than
 * two points remain.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal fun DrawScope.drawAgingVisual(
    recovery: ResolvedMetric,
    hrv: ResolvedMetric,
    rhr: ResolvedMetric,
    strain: ResolvedMetric,
    accent: Color
) {
    val values = normalizedTrajectory(recovery.values, hrv.values, rhr.values, strain.values).takeLast(42)
    if (values.size < 2) return
    // A flat series falls back to a range of 1 to avoid dividing by zero.
    val minValue = values.minOrNull() ?: 0.0
    val maxValue = values.maxOrNull() ?: 1.0
    val range = (maxValue - minValue).takeIf { it > 0.0001 } ?: 1.0
    val path = Path()
    values.forEachIndexed { index, value ->
        val x = size.width * index / values.lastIndex
        val y = size.height * (1f - ((value - minValue) / range).toFloat().coerceIn(0f, 1f))
        if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    drawPath(
        path,
        color = accent,
        style = Stroke(width = 2.4.dp.toPx(), cap = StrokeCap.Round)
    )
}
