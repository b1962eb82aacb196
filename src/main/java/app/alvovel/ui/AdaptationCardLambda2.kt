/*
 * Draws a line chart of one series that normalizedTrajectory builds from the four metrics' values.
 * The series is scaled between its own minimum and maximum and drawn over four faint guide lines,
 * ending in a haloed dot on the latest point. Nothing is drawn when fewer than two points come
 * back.
 */
package app.alvovel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal fun DrawScope.drawAdaptationArc(
    recovery: ResolvedMetric,
    hrv: ResolvedMetric,
    rhr: ResolvedMetric,
    strain: ResolvedMetric,
    accent: Color
) {
    val trajectory = normalizedTrajectory(recovery.values, hrv.values, rhr.values, strain.values)
    if (trajectory.size < 2) return
    // Plot bounds are inset from the canvas edges in px; y grows downward, so top is the smaller
    // value.
    val left = 2.dp.toPx()
    val right = size.width - 6.dp.toPx()
    val top = 8.dp.toPx()
    val bottom = size.height - 10.dp.toPx()
    // Horizontal guide lines splitting the plot into three bands.
    repeat(4) { index ->
        val y = top + (bottom - top) * index / 3f
        drawLine(
            Color.White.copy(alpha = 0.10f),
            Offset(left, y),
            Offset(right, y),
            strokeWidth = 0.6.dp.toPx()
        )
    }
    // A flat series falls back to a range of 1 to avoid dividing by zero.
    val minValue = trajectory.minOrNull() ?: 0.0
    val maxValue = trajectory.maxOrNull() ?: 1.0
    val range = (maxValue - minValue).takeIf { it > 0.0001 } ?: 1.0
    val path = Path()
    trajectory.forEachIndexed { index, value ->
        val x = left + (right - left) * index / trajectory.lastIndex.coerceAtLeast(1)
        // Inverted so larger values sit higher: with min 10 and max 30, a value of 20 maps halfway
        // between bottom and top.
        val y = bottom - ((value - minValue) / range).toFloat().coerceIn(0f, 1f) * (bottom - top)
        if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    drawPath(
        path,
        brush = Brush.horizontalGradient(
            listOf(
                Color(0xFF38F0C3),
                accent,
                Color(0xFFB2FF77)
            )
        ),
        style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round)
    )
    // Same mapping as the path's last point, so the marker sits on the line's end.
    val endY = bottom - ((trajectory.last() - minValue) / range).toFloat().coerceIn(0f, 1f) * (bottom - top)
    // The halo is drawn before the solid dot so the dot stays on top.
    drawCircle(accent.copy(alpha = 0.24f), radius = 16.dp.toPx(), center = Offset(right, endY))
    drawCircle(accent, radius = 5.dp.toPx(), center = Offset(right, endY))
}
