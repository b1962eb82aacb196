/*
 * Draws the app's line-art icons as Jetpack Compose Canvas composables. Each function takes a
 * modifier and a tint. It sets s to the canvas's smaller side and gives every coordinate, radius
 * and stroke width as a fraction of s, so the shapes keep their proportions at any size. The icons
 * share no state and need no call order; the only common input is the default tint from
 * Palette.textPrimary. Crescents are filled paths made by subtracting one oval from another. Many
 * icons draw a faint, low-alpha ring or baseline first and the solid strokes over it.
 */
package app.alvovel.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke

/**
 * Draws a flat line that dips and spikes, as one open seven-point polyline; the stroke is 6.5% of
 * s, so at s = 48 it is about 3.1 px wide.
 */
@Composable
fun AlvovelHorizonSignalsIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    // Offsets start at the canvas origin, so on a 100 x 60 canvas s is 60 and the icon fills only
    // the top-left 60 x 60 square.
    val s = size.minDimension
    val stroke = s * 0.065f
    // The path is left open, so the Stroke style draws it as a line; the round cap rounds only its
    // two free ends.
    val path = Path().apply {
        moveTo(s * 0.08f, s * 0.55f)
        lineTo(s * 0.27f, s * 0.55f)
        lineTo(s * 0.39f, s * 0.27f)
        lineTo(s * 0.53f, s * 0.76f)
        lineTo(s * 0.66f, s * 0.43f)
        lineTo(s * 0.76f, s * 0.55f)
        lineTo(s * 0.92f, s * 0.55f)
    }
    drawPath(path, tint, style = Stroke(width = stroke, cap = StrokeCap.Round))
}

/**
 * Draws a zigzag at 78% alpha, then a full-tint arrow over it whose shaft and two head strokes all
 * meet at the tip (0.78, 0.23).
 */
@Composable
fun AlvovelHorizonExertionIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = s * 0.065f
    val arc = Path().apply {
        moveTo(s * 0.09f, s * 0.78f)
        lineTo(s * 0.40f, s * 0.34f)
        lineTo(s * 0.55f, s * 0.53f)
        lineTo(s * 0.71f, s * 0.29f)
        lineTo(s * 0.91f, s * 0.78f)
    }
    drawPath(arc, tint.copy(alpha = 0.78f), style = Stroke(width = stroke, cap = StrokeCap.Round))
    // These lines are drawn after the zigzag, so they paint over it where the shaft crosses the
    // path.
    drawLine(tint, Offset(s * 0.48f, s * 0.55f), Offset(s * 0.78f, s * 0.23f), stroke, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.78f, s * 0.23f), Offset(s * 0.77f, s * 0.42f), stroke, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.78f, s * 0.23f), Offset(s * 0.59f, s * 0.24f), stroke, StrokeCap.Round)
}

/**
 * The crescent is the larger oval minus a second oval shifted up and to the right; drawPath has no
 * style here, so the result is filled.
 */
@Composable
fun AlvovelHorizonSleepIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    val crescent = Path().apply {
        // op writes the result into the receiver path, which starts empty, so the crescent becomes
        // the path's only content.
        op(
            Path().apply { addOval(Rect(s * 0.11f, s * 0.15f, s * 0.83f, s * 0.87f)) },
            Path().apply { addOval(Rect(s * 0.30f, s * 0.07f, s * 0.96f, s * 0.73f)) },
            PathOperation.Difference,
        )
    }
    drawPath(crescent, tint)
}

/**
 * Draws a vertical trunk with four pairs of branches; each Triple is (y, left x, right x), and
 * both branches run from the trunk at y to a point 0.15 lower.
 */
@Composable
fun AlvovelHorizonLongevityIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = s * 0.060f
    drawLine(tint, Offset(s * 0.5f, s * 0.16f), Offset(s * 0.5f, s * 0.88f), stroke, StrokeCap.Round)
    listOf(
        Triple(0.30f, 0.36f, 0.70f),
        Triple(0.39f, 0.29f, 0.71f),
        Triple(0.49f, 0.23f, 0.77f),
        Triple(0.59f, 0.17f, 0.83f),
    ).forEach { (y, left, right) ->
        drawLine(tint, Offset(s * 0.5f, s * y), Offset(s * left, s * (y + 0.15f)), stroke, StrokeCap.Round)
        // For the first Triple the branches go from (0.5, 0.30) to (0.36, 0.45) and (0.70, 0.45);
        // the last ends at 0.74, above the trunk's end at 0.88.
        drawLine(tint, Offset(s * 0.5f, s * y), Offset(s * right, s * (y + 0.15f)), stroke, StrokeCap.Round)
    }
}

/**
 * Draws three 100-degree arcs on one circle, starting 120 degrees apart, with 20-degree gaps
 * between them and alpha stepping 0.36, 0.72, 1.0; a dot marks the centre.
 */
@Composable
fun AlvovelHomeIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = Stroke(width = s * 0.085f, cap = StrokeCap.Round)
    // The bounding box runs from 0.18 to 0.82 on both axes, so the centre is at 0.5, the same as
    // the dot's.
    drawArc(tint.copy(alpha = 0.36f), -145f, 100f, false, Offset(s * 0.18f, s * 0.18f), Size(s * 0.64f, s * 0.64f), style = stroke)
    drawArc(tint.copy(alpha = 0.72f), -25f, 100f, false, Offset(s * 0.18f, s * 0.18f), Size(s * 0.64f, s * 0.64f), style = stroke)
    drawArc(tint, 95f, 100f, false, Offset(s * 0.18f, s * 0.18f), Size(s * 0.64f, s * 0.64f), style = stroke)
    drawCircle(tint, s * 0.065f, Offset(s * 0.5f, s * 0.5f))
}

/**
 * Uses the same start angles as AlvovelHomeIcon, but each arc sweeps 104 degrees, so the gaps
 * shrink to 16 degrees. The arc colours are fixed, and tint sets only the alpha of the central
 * mark.
 */
@Composable
fun AlvovelLogoIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = s * 0.075f
    val style = Stroke(width = stroke, cap = StrokeCap.Round)
    listOf(
        Triple(0.13f, Color(0xFF16E37A), -145f),
        Triple(0.13f, Color(0xFF3D8BFF), -25f),
        Triple(0.13f, Color(0xFFB79CFF), 95f),
    ).forEach { (inset, color, start) ->
        drawArc(color.copy(alpha = 0.26f), start, 104f, false, Offset(s * inset, s * inset), Size(s * (1f - inset * 2f), s * (1f - inset * 2f)), style = Stroke(width = stroke * 2.2f, cap = StrokeCap.Round))
        // Each arc is drawn first 2.2 times as wide at 26% alpha, then at normal width on top, so
        // a soft band shows around the solid stroke.
        drawArc(color, start, 104f, false, Offset(s * inset, s * inset), Size(s * (1f - inset * 2f), s * (1f - inset * 2f)), style = style)
    }
    // The mark's alpha depends on how opaque the tint is: a tint alpha of 0.7 or more gives 0.92,
    // while a tint alpha of 0.5 gives 0.58.
    val mark = Color(0xFF171D20).copy(alpha = if (tint.alpha >= 0.7f) 0.92f else 0.58f)
    drawLine(mark, Offset(s * 0.41f, s * 0.31f), Offset(s * 0.41f, s * 0.72f), stroke, StrokeCap.Round)
    drawLine(mark, Offset(s * 0.41f, s * 0.31f), Offset(s * 0.66f, s * 0.31f), stroke, StrokeCap.Round)
    drawLine(mark, Offset(s * 0.41f, s * 0.51f), Offset(s * 0.60f, s * 0.51f), stroke, StrokeCap.Round)
    // This short stroke is thinner than the others, and its alpha is 0.78 of the mark's, for
    // example 0.92 x 0.78 ≈ 0.72.
    drawLine(mark.copy(alpha = 0.78f), Offset(s * 0.51f, s * 0.51f), Offset(s * 0.51f, s * 0.67f), s * 0.055f, StrokeCap.Round)
}

/**
 * Draws a rounded page outline with three lines inside; they get shorter (0.24, 0.19, 0.12) and
 * fainter (1.0, 0.72, 0.46) going down, with a dot beside the first.
 */
@Composable
fun AlvovelJournalIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = s * 0.075f
    drawRoundRect(tint, Offset(s * 0.25f, s * 0.15f), Size(s * 0.50f, s * 0.70f), CornerRadius(s * 0.10f), style = Stroke(width = stroke, cap = StrokeCap.Round))
    drawLine(tint, Offset(s * 0.38f, s * 0.36f), Offset(s * 0.62f, s * 0.36f), s * 0.060f, StrokeCap.Round)
    drawLine(tint.copy(alpha = 0.72f), Offset(s * 0.38f, s * 0.52f), Offset(s * 0.57f, s * 0.52f), s * 0.060f, StrokeCap.Round)
    drawLine(tint.copy(alpha = 0.46f), Offset(s * 0.38f, s * 0.68f), Offset(s * 0.50f, s * 0.68f), s * 0.060f, StrokeCap.Round)
    drawCircle(tint, s * 0.035f, Offset(s * 0.31f, s * 0.36f))
}

@Composable
fun AlvovelFitnessIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = Stroke(width = s * 0.075f, cap = StrokeCap.Round)
    // Starts at 188 degrees and sweeps 164 degrees to 352, so the faint arc covers the top of the
    // circle and stops 8 degrees short of level on each side.
    drawArc(tint.copy(alpha = 0.30f), 188f, 164f, false, Offset(s * 0.18f, s * 0.18f), Size(s * 0.64f, s * 0.64f), style = stroke)
    drawLine(tint.copy(alpha = 0.34f), Offset(s * 0.26f, s * 0.70f), Offset(s * 0.74f, s * 0.70f), s * 0.050f, StrokeCap.Round)

    // The three segments share endpoints and form one rising line; a solid dot caps its end and a
    // faint dot marks its start.
    val ekg = s * 0.070f
    drawLine(tint, Offset(s * 0.31f, s * 0.63f), Offset(s * 0.42f, s * 0.48f), ekg, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.42f, s * 0.48f), Offset(s * 0.52f, s * 0.56f), ekg, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.52f, s * 0.56f), Offset(s * 0.69f, s * 0.34f), ekg, StrokeCap.Round)
    drawCircle(tint, s * 0.045f, Offset(s * 0.69f, s * 0.34f))
    drawCircle(tint.copy(alpha = 0.30f), s * 0.035f, Offset(s * 0.31f, s * 0.63f))
}

/**
 * Draws a faint rounded outline with a small tick at the top, a five-segment trace across the
 * middle and two dots.
 */
@Composable
fun AlvovelBiologyIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = Stroke(width = s * 0.070f, cap = StrokeCap.Round)
    drawRoundRect(tint.copy(alpha = 0.25f), Offset(s * 0.28f, s * 0.14f), Size(s * 0.44f, s * 0.72f), CornerRadius(s * 0.18f), style = stroke)
    drawLine(tint.copy(alpha = 0.38f), Offset(s * 0.50f, s * 0.19f), Offset(s * 0.50f, s * 0.29f), s * 0.045f, StrokeCap.Round)

    val trace = s * 0.055f
    drawLine(tint, Offset(s * 0.32f, s * 0.55f), Offset(s * 0.41f, s * 0.55f), trace, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.41f, s * 0.55f), Offset(s * 0.47f, s * 0.40f), trace, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.47f, s * 0.40f), Offset(s * 0.56f, s * 0.66f), trace, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.56f, s * 0.66f), Offset(s * 0.63f, s * 0.51f), trace, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.63f, s * 0.51f), Offset(s * 0.70f, s * 0.51f), trace, StrokeCap.Round)
    drawCircle(tint, s * 0.035f, Offset(s * 0.38f, s * 0.31f))
    drawCircle(tint.copy(alpha = 0.52f), s * 0.026f, Offset(s * 0.63f, s * 0.77f))
}

/**
 * Draws a faint baseline, then a joined line that zigzags up to (0.66, 0.48) and rises to 0.30,
 * topped by two open arcs.
 */
@Composable
fun AlvovelLongevityIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = Stroke(width = s * 0.070f, cap = StrokeCap.Round)
    drawLine(tint.copy(alpha = 0.28f), Offset(s * 0.23f, s * 0.72f), Offset(s * 0.78f, s * 0.72f), s * 0.045f, StrokeCap.Round)

    val growth = s * 0.060f
    drawLine(tint, Offset(s * 0.31f, s * 0.72f), Offset(s * 0.43f, s * 0.58f), growth, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.43f, s * 0.58f), Offset(s * 0.55f, s * 0.66f), growth, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.55f, s * 0.66f), Offset(s * 0.66f, s * 0.48f), growth, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.66f, s * 0.48f), Offset(s * 0.66f, s * 0.30f), growth, StrokeCap.Round)
    // This arc runs clockwise from -160 to 95 degrees; the fainter one below it runs from 70 to
    // 290 degrees.
    drawArc(tint, -160f, 255f, false, Offset(s * 0.51f, s * 0.18f), Size(s * 0.30f, s * 0.24f), style = stroke)
    drawArc(tint.copy(alpha = 0.58f), 70f, 220f, false, Offset(s * 0.38f, s * 0.24f), Size(s * 0.26f, s * 0.22f), style = stroke)
    drawCircle(tint.copy(alpha = 0.36f), s * 0.027f, Offset(s * 0.31f, s * 0.72f))
    drawCircle(tint, s * 0.033f, Offset(s * 0.66f, s * 0.48f))
}

/**
 * The faint ring starts at -210 degrees (the same as 150) and sweeps 260 degrees to 50, leaving a
 * 100-degree gap below the centre.
 */
@Composable
fun AlvovelHeartIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = Stroke(width = s * 0.075f, cap = StrokeCap.Round)
    drawArc(tint.copy(alpha = 0.30f), -210f, 260f, false, Offset(s * 0.16f, s * 0.16f), Size(s * 0.68f, s * 0.68f), style = stroke)

    // The five pulse segments join end to end across the icon, from x 0.25 to 0.76.
    val pulse = s * 0.060f
    drawLine(tint, Offset(s * 0.25f, s * 0.55f), Offset(s * 0.39f, s * 0.55f), pulse, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.39f, s * 0.55f), Offset(s * 0.47f, s * 0.38f), pulse, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.47f, s * 0.38f), Offset(s * 0.56f, s * 0.66f), pulse, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.56f, s * 0.66f), Offset(s * 0.66f, s * 0.50f), pulse, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.66f, s * 0.50f), Offset(s * 0.76f, s * 0.50f), pulse, StrokeCap.Round)
}

/**
 * The second arc has a negative sweep, so it runs counterclockwise from 145 degrees to -85,
 * opposite in direction to the first arc.
 */
@Composable
fun AlvovelBreathIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = Stroke(width = s * 0.075f, cap = StrokeCap.Round)
    drawArc(tint, -25f, 230f, false, Offset(s * 0.20f, s * 0.26f), Size(s * 0.58f, s * 0.42f), style = stroke)
    drawArc(tint.copy(alpha = 0.62f), 145f, -230f, false, Offset(s * 0.22f, s * 0.38f), Size(s * 0.46f, s * 0.30f), style = stroke)
    drawCircle(tint, s * 0.035f, Offset(s * 0.76f, s * 0.50f))
}

/**
 * The head's radius matches the stroke width, and the legs and arms each start from one shared
 * point on the body.
 */
@Composable
fun WalkIcon(modifier: Modifier = Modifier, tint: Color = Palette.textPrimary) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = s * 0.085f
    drawCircle(tint, s * 0.085f, Offset(s * 0.52f, s * 0.18f))
    drawLine(tint, Offset(s * 0.52f, s * 0.27f), Offset(s * 0.47f, s * 0.55f), stroke, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.47f, s * 0.55f), Offset(s * 0.61f, s * 0.80f), stroke, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.47f, s * 0.55f), Offset(s * 0.36f, s * 0.82f), stroke, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.50f, s * 0.38f), Offset(s * 0.63f, s * 0.46f), stroke, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.50f, s * 0.38f), Offset(s * 0.37f, s * 0.45f), stroke, StrokeCap.Round)
}

/**
 * Draws a bar with two plates at each end; the inner plates are 0.30 tall and the outer ones 0.18,
 * so the shape is symmetric about x = 0.5.
 */
@Composable
fun DumbbellIcon(modifier: Modifier = Modifier, tint: Color = Palette.textPrimary) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = s * 0.085f
    drawLine(tint, Offset(s * 0.32f, s * 0.50f), Offset(s * 0.68f, s * 0.50f), stroke, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.32f, s * 0.35f), Offset(s * 0.32f, s * 0.65f), stroke, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.23f, s * 0.41f), Offset(s * 0.23f, s * 0.59f), stroke, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.68f, s * 0.35f), Offset(s * 0.68f, s * 0.65f), stroke, StrokeCap.Round)
    drawLine(tint, Offset(s * 0.77f, s * 0.41f), Offset(s * 0.77f, s * 0.59f), stroke, StrokeCap.Round)
}

/**
 * Builds the crescent the same way as AlvovelHorizonSleepIcon, with a centred oval as the base and
 * the cut-out shifted further right.
 */
@Composable
fun MoonIcon(modifier: Modifier = Modifier, tint: Color = Palette.textPrimary) = Canvas(modifier) {
    val s = size.minDimension
    val path = Path().apply {
        op(
            Path().apply { addOval(Rect(s * 0.16f, s * 0.16f, s * 0.84f, s * 0.84f)) },
            Path().apply { addOval(Rect(s * 0.35f, s * 0.09f, s * 0.97f, s * 0.71f)) },
            PathOperation.Difference
        )
    }
    drawPath(path, tint)
}

/**
 * The two arcs share one oval: the faint one runs from -215 to -70 degrees and the brighter one
 * from -28 to 44 degrees, leaving gaps for the dots.
 */
@Composable
fun AlvovelSleepIcon(
    modifier: Modifier = Modifier,
    tint: Color = Palette.textPrimary,
) = Canvas(modifier) {
    val s = size.minDimension
    // Outer and inner are built with the same width and cap, so the two arcs differ only in alpha
    // and angle.
    val outer = Stroke(width = s * 0.070f, cap = StrokeCap.Round)
    val inner = Stroke(width = s * 0.070f, cap = StrokeCap.Round)
    drawArc(tint.copy(alpha = 0.30f), -215f, 145f, false, Offset(s * 0.16f, s * 0.17f), Size(s * 0.68f, s * 0.68f), style = outer)
    drawArc(tint.copy(alpha = 0.58f), -28f, 72f, false, Offset(s * 0.16f, s * 0.17f), Size(s * 0.68f, s * 0.68f), style = inner)

    val crescent = Path().apply {
        op(
            Path().apply { addOval(Rect(s * 0.22f, s * 0.27f, s * 0.72f, s * 0.77f)) },
            Path().apply { addOval(Rect(s * 0.35f, s * 0.20f, s * 0.81f, s * 0.66f)) },
            PathOperation.Difference,
        )
    }
    drawPath(crescent, tint)
    drawCircle(tint, s * 0.035f, Offset(s * 0.71f, s * 0.28f))
    drawCircle(tint.copy(alpha = 0.54f), s * 0.025f, Offset(s * 0.77f, s * 0.66f))
}

/**
 * The four cubic segments go from the top point down the right side to the bottom centre (0.50,
 * 0.90) and back up the left side; close() seals the shape, so the fill has no open edge.
 */
@Composable
fun FlameIcon(modifier: Modifier = Modifier, tint: Color = Palette.textPrimary) = Canvas(modifier) {
    val s = size.minDimension
    val path = Path().apply {
        moveTo(s * 0.50f, s * 0.13f)
        cubicTo(s * 0.53f, s * 0.34f, s * 0.80f, s * 0.46f, s * 0.73f, s * 0.66f)
        cubicTo(s * 0.70f, s * 0.84f, s * 0.59f, s * 0.90f, s * 0.50f, s * 0.90f)
        cubicTo(s * 0.41f, s * 0.90f, s * 0.30f, s * 0.84f, s * 0.27f, s * 0.66f)
        cubicTo(s * 0.22f, s * 0.50f, s * 0.47f, s * 0.42f, s * 0.50f, s * 0.13f)
        close()
    }
    drawPath(path, tint)
}

@Composable
fun MoodIcon(modifier: Modifier = Modifier, tint: Color = Palette.textPrimary) = Canvas(modifier) {
    val s = size.minDimension
    val stroke = Stroke(width = s * 0.085f, cap = StrokeCap.Round)
    // Draws the face ring with the stroke style, while the two eye dots below use the default
    // fill.
    drawCircle(tint, s * 0.36f, Offset(s * 0.5f, s * 0.5f), style = stroke)
    drawCircle(tint, s * 0.04f, Offset(s * 0.40f, s * 0.44f))
    drawCircle(tint, s * 0.04f, Offset(s * 0.60f, s * 0.44f))
    // With y pointing down, the 30 to 150 degree sweep covers the lower part of the oval, so the
    // mouth curves upward, and its lowest point is at y 0.68.
    drawArc(tint, 30f, 120f, false, Offset(s * 0.32f, s * 0.38f), Size(s * 0.36f, s * 0.30f), style = stroke)
}
