/*
 * Draws a small outline icon in a LongevityHabit's colour, choosing the shape by the habit's key.
 * The shapes are an open arc, a ring with a solid centre dot, a line with two rings, crossed lines
 * with two rings, a closed two-lobed curve, or, for any other key, a closed two-curve loop. Every
 * coordinate is a fraction of the canvas size, so the icon scales with it.
 */
package app.alvovel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal fun DrawScope.drawMethodIcon(habit: LongevityHabit) {
    // A single stroke width in px for all outlined shapes.
    val stroke = 2.dp.toPx()
    when (habit.key) {
        "sleep" -> drawArc(
            color = habit.color,
            startAngle = 80f,
            sweepAngle = 260f,
            useCenter = false,
            topLeft = androidx.compose.ui.geometry.Offset(size.width * 0.18f, size.height * 0.12f),
            size = Size(size.width * 0.68f, size.height * 0.68f),
            style = Stroke(width = stroke, cap = StrokeCap.Round)
        )
        "zone2" -> {
            // Ring radius is 0.28 of the width; the 0.06 dot has no stroke style, so it is filled.
            drawCircle(habit.color, radius = size.width * 0.28f, center = center, style = Stroke(stroke))
            drawCircle(habit.color, radius = size.width * 0.06f, center = center)
        }
        "movement" -> {
            drawLine(habit.color, Offset(size.width * 0.16f, center.y), Offset(size.width * 0.84f, center.y), stroke, StrokeCap.Round)
            // The two rings sit on opposite sides of the line, one above left and one below right.
            drawCircle(habit.color, size.width * 0.11f, Offset(size.width * 0.30f, size.height * 0.40f), style = Stroke(stroke))
            drawCircle(habit.color, size.width * 0.11f, Offset(size.width * 0.66f, size.height * 0.66f), style = Stroke(stroke))
        }
        "balance" -> {
            drawLine(habit.color, Offset(size.width * 0.18f, size.height * 0.58f), Offset(size.width * 0.82f, size.height * 0.58f), stroke, StrokeCap.Round)
            // The vertical line through the centre crosses the horizontal one at 58% of the
            // height.
            drawLine(habit.color, Offset(center.x, size.height * 0.24f), Offset(center.x, size.height * 0.76f), stroke, StrokeCap.Round)
            drawCircle(habit.color, size.width * 0.10f, Offset(size.width * 0.30f, size.height * 0.46f), style = Stroke(stroke))
            drawCircle(habit.color, size.width * 0.10f, Offset(size.width * 0.70f, size.height * 0.70f), style = Stroke(stroke))
        }
        "reserve" -> {
            val path = Path().apply {
                moveTo(center.x, size.height * 0.80f)
                // The first curve runs from bottom centre out past the left edge to a dip at 32%
                // height; the second mirrors it on the right back to the start.
                cubicTo(0f, size.height * 0.42f, size.width * 0.24f, size.height * 0.08f, center.x, size.height * 0.32f)
                cubicTo(size.width * 0.76f, size.height * 0.08f, size.width, size.height * 0.42f, center.x, size.height * 0.80f)
            }
            drawPath(path, habit.color, style = Stroke(width = stroke, cap = StrokeCap.Round))
        }
        else -> {
            // Any key not matched above, including unknown ones, draws this loop from lower left
            // to upper right and back.
            val path = Path().apply {
                moveTo(size.width * 0.18f, size.height * 0.70f)
                cubicTo(size.width * 0.38f, size.height * 0.22f, size.width * 0.78f, size.height * 0.18f, size.width * 0.86f, size.height * 0.20f)
                cubicTo(size.width * 0.72f, size.height * 0.62f, size.width * 0.44f, size.height * 0.82f, size.width * 0.18f, size.height * 0.70f)
            }
            drawPath(path, habit.color, style = Stroke(width = stroke, cap = StrokeCap.Round))
        }
    }
}
