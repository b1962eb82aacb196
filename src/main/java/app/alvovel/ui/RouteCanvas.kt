/*
 * Draws a decoded route as a stroked line scaled to fill a full-width canvas 180 dp tall, marking
 * its first point with an accent dot and its last with a critical-status dot.
 */
package app.alvovel.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.alvovel.analytics.RouteMath

/**
 * Pure Compose renderer for a polyline-encoded route: the decoded points are
 * drawn as a vector path with start and end markers, no map tiles.
 */
@Composable
fun RouteCanvas(polyline: String, modifier: Modifier = Modifier) {
    // The polyline is decoded in the composable body, but scaling happens inside the draw block
    // because it needs the canvas size.
    val raw = RouteMath.decode(polyline)
    Canvas(modifier = modifier.fillMaxWidth().height(180.dp)) {
        val pts = RouteMath.normalizeToBox(raw, size.width, size.height)
        // Fewer than two points cannot form a line, so nothing is drawn, not even the markers.
        if (pts.size < 2) return@Canvas
        val path = Path().apply {
            moveTo(pts.first().first.toFloat(), pts.first().second.toFloat())
            for (i in 1 until pts.size) lineTo(pts[i].first.toFloat(), pts[i].second.toFloat())
        }
        drawPath(path = path, color = Palette.accent, style = Stroke(width = 6f))
        drawCircle(color = Palette.accent, radius = 9f,
            center = Offset(pts.first().first.toFloat(), pts.first().second.toFloat()))
        drawCircle(color = Palette.statusCritical, radius = 9f,
            center = Offset(pts.last().first.toFloat(), pts.last().second.toFloat()))
    }
}
