/*
 * Draws time-of-day backgrounds with Compose. TimeOfDayNatureBackdrop shows a drawable picked by
 * hour and lays canvas tints over it. TimeOfDaySky paints a full landscape from shapes, and
 * SleepNightSky darkens one fixed drawable. The two hour-driven composables keep the hour in
 * remembered state and poll the clock. When the hour changes they recompose and look up a new
 * palette, an HourGrade from natureGradeFor or an HourSky from skyFor. Each composable draws in
 * order, so later layers paint over earlier ones. Most positions are fractions of the canvas width
 * and height, so scenes scale with their size.
 */
package app.alvovel.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import app.alvovel.R
import java.time.LocalTime
import kotlinx.coroutines.delay

/**
 * A time-of-day sky backdrop. Picks a palette and sun position by the current hour and re-checks
 * the hour every minute so a screen that stays open still follows the cycle.
 */
private data class HourSky(
    val top: Color, val mid: Color, val horizon: Color,        // gradient stops
    val orb: Color,                                            // sun / moon
    val ridgeFar: Color, val ridgeNear: Color, val field: Color, // terrain layers
    val ground: Color,                                         // lowest gradient stop
    val orbX: Float, val orbY: Float,
    val night: Boolean,
    val starAlpha: Float = 0f,
)

/**
 * Arguments are positional: top, mid, horizon, orb, ridgeFar, ridgeNear, field, ground, orbX,
 * orbY, night, then an optional starAlpha. Hours 5 through 20 have their own branches, and hours
 * 21 through 4 fall to night. For example, hour 13 matches 11..15 and puts the orb at 50% of the
 * width and 20% of the height.
 */
private fun skyFor(hour: Int): HourSky = when (hour) {
    in 5..7 -> HourSky( // dawn
        Color(0xFFF4B98F), Color(0xFFF8D7C3), Color(0xFFF3E8D4),
        Color(0xFFFFB36F), Color(0xFFD7C1A6), Color(0xFFB9C2A5),
        Color(0xFFE4D5B8), Color(0xFFF4EFE4), 0.2f, 0.38f, false,
    )
    in 8..10 -> HourSky( // morning
        Color(0xFFC6E3F5), Color(0xFFE7F2F5), Color(0xFFF2EDD8),
        Color(0xFFFFD978), Color(0xFFC3D3BE), Color(0xFFA7C2A1),
        Color(0xFFD9E4C3), Color(0xFFF2F0E8), 0.32f, 0.29f, false,
    )
    in 11..15 -> HourSky( // daylight
        Color(0xFFAED3F0), Color(0xFFDDECF5), Color(0xFFE9EBD6),
        Color(0xFFFFE88E), Color(0xFFB7CDBB), Color(0xFF9EB99F),
        Color(0xFFD5E2BE), Color(0xFFF1EFE6), 0.5f, 0.2f, false,
    )
    in 16..18 -> HourSky( // late afternoon
        Color(0xFFF2BD82), Color(0xFFF8DDC2), Color(0xFFF0E0C6),
        Color(0xFFFF9D5C), Color(0xFFD4B795), Color(0xFFB8B184),
        Color(0xFFE3CCA1), Color(0xFFF2ECE1), 0.76f, 0.38f, false,
    )
    /**
     * A single hour has its own palette, unlike the ranges above.
     */
    19 -> HourSky( // sunset
        Color(0xFF9FAFD1), Color(0xFFD2C7DC), Color(0xFFFFD0A8),
        Color(0xFFFF915F), Color(0xFFA8AA96), Color(0xFF879A82),
        Color(0xFFC5CFAA), Color(0xFFF0E9DE), 0.86f, 0.44f, false,
    )
    /**
     * Only this palette passes a starAlpha. TimeOfDaySky uses it as the alpha of the five fixed
     * bright dots, because night is false here.
     */
    20 -> HourSky( // dusk
        Color(0xFF6F7FA9), Color(0xFFA6AACB), Color(0xFFFFBE94),
        Color(0xFFFF8658), Color(0xFF7F8F84), Color(0xFF667B67),
        Color(0xFFAEBB95), Color(0xFFE8E7DC),
        0.9f, 0.48f, false, 0.24f,
    )
    else -> HourSky( // night
        Color(0xFFAEBBD8), Color(0xFFD8DEEC), Color(0xFFE9E5E4),
        Color(0xFFF5F7FF), Color(0xFFA9B4CC), Color(0xFF8F9CB7),
        Color(0xFFD2D7E4), Color(0xFFF0EEF0),
        0.5f, 0.22f, true,
    )
}

@Composable
fun TimeOfDayNatureBackdrop(
    modifier: Modifier = Modifier,
    fixedBackdrop: Int? = null,
) {
    // The hour is read once on first composition, and remember keeps it across recompositions.
    var hour by remember { mutableStateOf(LocalTime.now().hour) }
    // With the Unit key the effect starts once while this composable is in the composition and is
    // cancelled when it leaves. delay suspends rather than blocking, so the endless loop costs
    // nothing between checks.
    LaunchedEffect(Unit) {
        while (true) {
            // A new hour can show up to one minute after it begins.
            delay(60_000L)
            val current = LocalTime.now().hour
            // Writing the state triggers recomposition, which derives a new grade and may pick a
            // new drawable.
            if (current != hour) hour = current
        }
    }
    val grade = natureGradeFor(hour)

    Box(modifier = modifier) {
        // A non-null fixedBackdrop replaces the hour-picked drawable, but the tints below still
        // follow the hour. Crop fills the box and may clip the image edges.
        Image(
            painter = painterResource(fixedBackdrop ?: natureBackdropFor(hour)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // The canvas is declared after the Image in the same Box, so it draws on top of it.
        Canvas(Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // When the canvas has no area there is nothing to draw, so the lambda returns early.
            if (w <= 0f || h <= 0f) return@Canvas

            // The grade colors carry their own partial alpha, so this tint lets the image show
            // through.
            drawRect(
                Brush.verticalGradient(
                    0.0f to grade.top,
                    0.34f to grade.mid,
                    0.70f to grade.low,
                    1.0f to grade.vignette,
                    startY = 0f,
                    endY = h,
                )
            )

            // The glow is centred at 58% of the width and at horizonY of the height, with a radius
            // of 62% of the width. For example, w=1000, h=2000 and horizonY 0.34 give a centre of
            // (580, 680) and a radius of 620. It fades to transparent at the rim, so no edge
            // shows.
            val horizonCenter = Offset(w * 0.58f, h * grade.horizonY)
            val horizonRadius = w * 0.62f
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(grade.horizon, Color.Transparent),
                    center = horizonCenter,
                    radius = horizonRadius,
                ),
                radius = horizonRadius,
                center = horizonCenter,
            )

            // Each shade pass below draws only when its alpha is positive. This one stays clear
            // down to 46% of the height, reaches 72% of lowerShadeAlpha at the 72% stop, and
            // reaches full lowerShadeAlpha at the bottom.
            if (grade.lowerShadeAlpha > 0f) {
                drawRect(
                    Brush.verticalGradient(
                        0.0f to Color.Transparent,
                        0.46f to Color.Transparent,
                        0.72f to Color(0xFF020711).copy(alpha = grade.lowerShadeAlpha * 0.72f),
                        1.0f to Color(0xFF020711).copy(alpha = grade.lowerShadeAlpha),
                        startY = 0f,
                        endY = h,
                    )
                )
            }

            // A dark circle sits near the right edge. It fades from full rightShadeAlpha through
            // 42% of it to transparent over 58% of the width.
            if (grade.rightShadeAlpha > 0f) {
                val shadeCenter = Offset(w * 0.98f, h * 0.48f)
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(
                            Color(0xFF020711).copy(alpha = grade.rightShadeAlpha),
                            Color(0xFF020711).copy(alpha = grade.rightShadeAlpha * 0.42f),
                            Color.Transparent,
                        ),
                        center = shadeCenter,
                        radius = w * 0.58f,
                    ),
                    radius = w * 0.58f,
                    center = shadeCenter,
                )
            }

            // This smaller dark circle uses a radius of 38% of the width and sits slightly higher
            // near the right edge than the one above.
            if (grade.sunShadeAlpha > 0f) {
                val sunCenter = Offset(w * 0.96f, h * 0.42f)
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(
                            Color(0xFF020711).copy(alpha = grade.sunShadeAlpha),
                            Color(0xFF020711).copy(alpha = grade.sunShadeAlpha * 0.72f),
                            Color.Transparent,
                        ),
                        center = sunCenter,
                        radius = w * 0.38f,
                    ),
                    radius = w * 0.38f,
                    center = sunCenter,
                )
            }

            // The dark circle is centred in the frame and fades over 56% of the width.
            if (grade.centerGlowShadeAlpha > 0f) {
                val glowCenter = Offset(w * 0.50f, h * 0.49f)
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(
                            Color(0xFF020711).copy(alpha = grade.centerGlowShadeAlpha),
                            Color(0xFF020711).copy(alpha = grade.centerGlowShadeAlpha * 0.58f),
                            Color.Transparent,
                        ),
                        center = glowCenter,
                        radius = w * 0.56f,
                    ),
                    radius = w * 0.56f,
                    center = glowCenter,
                )
            }

            // Stars are placed by index arithmetic rather than randomness, so they stay in place
            // on every redraw. For i=3, rx=0.11 and ry=0.59, giving a point at (0.1568w, 0.212h).
            // They stay within 6–94% of the width and 3.5–33.5% of the height. Brightness steps
            // from 52% to 92% of starAlpha by i%5, and every seventh star is larger. The radii are
            // fixed pixels and do not scale with the canvas.
            if (grade.starAlpha > 0f) {
                for (i in 0 until 34) {
                    val rx = ((i * 37) % 100) / 100f
                    val ry = ((i * 53) % 100) / 100f
                    drawCircle(
                        Color.White.copy(alpha = grade.starAlpha * (0.52f + (i % 5) * 0.10f)),
                        radius = if (i % 7 == 0) 1.45f else 0.82f,
                        center = Offset(w * (0.06f + rx * 0.88f), h * (0.035f + ry * 0.30f)),
                    )
                }
            }
        }
    }
}

/**
 * This scene needs no drawable, and each layer is drawn from the current HourSky palette.
 */
@Composable
fun TimeOfDaySky(modifier: Modifier = Modifier) {
    // The hour polling works the same way as in TimeOfDayNatureBackdrop.
    var hour by remember { mutableStateOf(LocalTime.now().hour) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(60_000L)
            val current = LocalTime.now().hour
            if (current != hour) hour = current
        }
    }
    val sky = skyFor(hour)
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // When the canvas has no area there is nothing to draw, so the lambda returns early.
        if (w <= 0f || h <= 0f) return@Canvas

        // Base sky gradient running down into the content surface.
        drawRect(
            Brush.verticalGradient(
                0.0f to sky.top,
                0.24f to sky.mid,
                0.40f to sky.horizon,
                0.66f to sky.ground,
                1.0f to Palette.surfaceBase,
                startY = 0f,
                endY = h,
            )
        )

        // A horizon haze oval starts at -16% of the width and is 132% wide, so its ends run past
        // both edges. It covers the band from 24% to 54% of the height.
        drawOval(
            brush = Brush.radialGradient(
                listOf(sky.horizon.copy(alpha = 0.62f), Color.Transparent),
                center = Offset(w * 0.50f, h * 0.38f),
                radius = w * 0.72f,
            ),
            topLeft = Offset(-w * 0.16f, h * 0.24f),
            size = androidx.compose.ui.geometry.Size(w * 1.32f, h * 0.30f),
        )

        // Sun / moon with a faint halo, positioned by the hour.
        val ox = w * sky.orbX
        // The orb position comes from the palette fractions.
        val oy = h * sky.orbY
        // The orb radius scales with the height: h=2000 gives r=90 and a halo radius of 378.
        val r = h * 0.045f
        // The halo is drawn first so the solid disc on the next line sits over its centre.
        drawCircle(Brush.radialGradient(listOf(sky.orb.copy(alpha = 0.55f), sky.orb.copy(alpha = 0f)), center = Offset(ox, oy), radius = r * 4.2f), radius = r * 4.2f, center = Offset(ox, oy))
        drawCircle(sky.orb, radius = r, center = Offset(ox, oy))

        // At night the five dots use alpha 0.70. Otherwise they use the palette's starAlpha, which
        // is above zero only for hour 20, so daytime palettes skip them.
        val celestialAlpha = if (sky.night) 0.70f else sky.starAlpha
        if (celestialAlpha > 0f) {
            val moonPoints = listOf(
                0.18f to 0.16f,
                0.30f to 0.22f,
                0.68f to 0.14f,
                0.80f to 0.22f,
                0.42f to 0.10f,
            )
            // The dots are slightly larger at night.
            val moonRadius = h * if (sky.night) 0.0038f else 0.0028f
            moonPoints.forEach { (mx, my) ->
                drawCircle(
                    Color.White.copy(alpha = celestialAlpha),
                    radius = moonRadius,
                    center = Offset(w * mx, h * my),
                )
            }
        }

        // Quiet scattered points: faint in daylight, brighter at night.
        for (i in 0 until 36) {
            // These 36 points are drawn at every hour, with positions from index arithmetic. For
            // i=5, rx=0.85 and ry=(95%24)/100+0.08=0.31. ry always falls between 8% and 31% of the
            // height, and i%3 cycles the radius through three sizes.
            val rx = ((i * 37) % 100) / 100f
            val ry = ((i * 19) % 24) / 100f + 0.08f
            drawCircle(Color.White.copy(alpha = if (sky.night) 0.20f else 0.075f), radius = h * (0.0018f + 0.0006f * (i % 3)), center = Offset(w * rx, h * ry))
        }

        // Soft cloud sheets.
        drawOval(
            brush = Brush.radialGradient(
                listOf(Color.White.copy(alpha = 0.32f), Color.Transparent),
                center = Offset(w * 0.22f, h * 0.42f),
                radius = w * 0.48f,
            ),
            topLeft = Offset(-w * 0.28f, h * 0.32f),
            size = androidx.compose.ui.geometry.Size(w * 1.08f, h * 0.22f),
        )
        // A second, fainter cloud sheet sits to the right and slightly lower than the first.
        drawOval(
            brush = Brush.radialGradient(
                listOf(Color.White.copy(alpha = 0.22f), Color.Transparent),
                center = Offset(w * 0.80f, h * 0.48f),
                radius = w * 0.40f,
            ),
            topLeft = Offset(w * 0.34f, h * 0.39f),
            size = androidx.compose.ui.geometry.Size(w * 0.86f, h * 0.18f),
        )

        // Terrain layers: far hills, nearer hills, field, and a soft transition into the content surface.
        ridge(w, h, baseY = h * 0.47f, amplitude = h * 0.035f, color = sky.ridgeFar.copy(alpha = 0.58f), inset = h * 0.010f)
        // Each ridge fills from its curve down to the bottom edge. Ridges are drawn from far to
        // near, so this nearer one covers the lower part of the far one, and the field at 62% then
        // covers both.
        ridge(w, h, baseY = h * 0.54f, amplitude = h * 0.042f, color = sky.ridgeNear.copy(alpha = 0.62f), inset = 0f)
        ridge(w, h, baseY = h * 0.62f, amplitude = h * 0.030f, color = sky.field.copy(alpha = 0.54f), inset = h * 0.006f)

        // The trees are tinted from the near ridge colour, so they blend into the hills behind
        // them.
        val treeColor = sky.ridgeNear.copy(alpha = if (sky.night) 0.28f else 0.22f)
        // Six pines form two groups of three near the side edges. index%2 staggers their bases,
        // and index%3 varies their heights. For example, index 4 at 0.86 gives baseY 0.535h and a
        // height of 0.034h.
        listOf(0.06f, 0.12f, 0.19f, 0.78f, 0.86f, 0.93f).forEachIndexed { index, tx ->
            pine(
                x = w * tx,
                baseY = h * (0.535f + index % 2 * 0.010f),
                height = h * (0.030f + index % 3 * 0.004f),
                color = treeColor,
            )
        }

        // A soft white glow over the field brightens the lower middle of the scene.
        drawOval(
            brush = Brush.radialGradient(
                listOf(Color.White.copy(alpha = 0.18f), Color.Transparent),
                center = Offset(w * 0.52f, h * 0.64f),
                radius = w * 0.62f,
            ),
            topLeft = Offset(-w * 0.10f, h * 0.54f),
            size = androidx.compose.ui.geometry.Size(w * 1.20f, h * 0.22f),
        )

        // The final fade runs from 40% of the height to the bottom. Its 0.82 stop lands at
        // 0.4+0.82×0.6 = 0.892h, so roughly the lowest tenth is solid Palette.surfaceBase, joining
        // the content below.
        drawRect(
            Brush.verticalGradient(
                0.0f to Color.White.copy(alpha = 0.18f),
                0.22f to Color.White.copy(alpha = 0.46f),
                0.50f to Palette.surfaceBase.copy(alpha = 0.82f),
                0.82f to Palette.surfaceBase,
                1.0f to Palette.surfaceBase,
                startY = h * 0.40f,
                endY = h,
            )
        )
    }
}

/**
 * Builds a closed hill shape from two cubic curves, each spanning half the width. Their control
 * points alternate above and below baseY, which makes rolling crests. inset lifts only the left
 * starting point. For example, the middle of the curve ends at baseY - 0.25×amplitude, and the
 * right edge ends at baseY - 0.55×amplitude.
 */
private fun DrawScope.ridge(
    w: Float,
    h: Float,
    baseY: Float,
    amplitude: Float,
    color: Color,
    inset: Float = 0f,
) {
    val path = Path().apply {
        moveTo(0f, baseY - inset)
        cubicTo(
            w * 0.18f, baseY - amplitude * 1.10f,
            w * 0.33f, baseY + amplitude * 0.35f,
            w * 0.50f, baseY - amplitude * 0.25f,
        )
        cubicTo(
            w * 0.68f, baseY - amplitude * 1.15f,
            w * 0.84f, baseY + amplitude * 0.25f,
            w, baseY - amplitude * 0.55f,
        )
        // Running down to both bottom corners and closing makes the fill cover everything beneath
        // the curve.
        lineTo(w, h)
        lineTo(0f, h)
        close()
    }
    drawPath(path, color)
}

/**
 * Draws one pine: a trunk 10% of the height wide and 20% tall that rises from baseY, under three
 * triangles. copy(alpha = 0.42f) sets the trunk alpha outright instead of scaling the given
 * colour's alpha.
 */
private fun DrawScope.pine(x: Float, baseY: Float, height: Float, color: Color) {
    val trunk = height * 0.10f
    drawRect(
        color = color.copy(alpha = 0.42f),
        topLeft = Offset(x - trunk / 2f, baseY - height * 0.20f),
        size = androidx.compose.ui.geometry.Size(trunk, height * 0.20f),
    )
    // Tier i has its apex at height×(0.30+0.20i) above baseY, its base at height×0.12i above
    // baseY, and a half-width of height×scale×0.28. Tier 0 spans from baseY up to 0.30 height with
    // a half-width of 0.2688 height. The translucent tiers overlap, so the overlapping areas look
    // darker.
    listOf(0.96f, 0.72f, 0.50f).forEachIndexed { index, widthScale ->
        val top = baseY - height * (0.30f + index * 0.20f)
        val tierY = baseY - height * (index * 0.12f)
        val half = height * widthScale * 0.28f
        drawPath(
            Path().apply {
                moveTo(x, top)
                lineTo(x - half, tierY)
                lineTo(x + half, tierY)
                close()
            },
            color,
        )
    }
}

private fun sleepSkyFor(hour: Int): SleepSky = when (hour) {
    in 5..8 -> SleepSky(
        Color(0xFFD9D8F4), Color(0xFFEADCF3), Color(0xFFF2E8DC),
        Color(0xFFFFF4DD), Color(0xFFB8B1D0), Color(0xFF9B9FBA),
        Color(0xFFD8D5E4), 0.1f,
    )
    in 18..21 -> SleepSky(
        Color(0xFF4C507F), Color(0xFF8173A0), Color(0xFFE8BFA7),
        Color(0xFFFFE1B6), Color(0xFF777697), Color(0xFF5F6987),
        Color(0xFF9AA0B1), 0.38f,
    )
    else -> SleepSky(
        Color(0xFF1B203D), Color(0xFF343157), Color(0xFF746C93),
        Color(0xFFF6F1FF), Color(0xFF525773), Color(0xFF3E4865),
        Color(0xFF787D92), 0.72f,
    )
}

/**
 * The image stays the same whatever the hour, so this composable does no clock polling.
 */
@Composable
fun SleepNightSky(modifier: Modifier = Modifier) {
    Box(modifier) {
        Image(
            painter = painterResource(R.drawable.alvovel_bg_sleep_lake),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Canvas(Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            if (w <= 0f || h <= 0f) return@Canvas

            // The darkening is lightest around 30% of the height and heaviest at the bottom, where
            // it reaches 0.86 alpha.
            drawRect(
                Brush.verticalGradient(
                    0.0f to Color(0xFF020615).copy(alpha = 0.10f),
                    0.30f to Color(0xFF020615).copy(alpha = 0.04f),
                    0.67f to Color(0xFF020615).copy(alpha = 0.28f),
                    1.0f to Color(0xFF010511).copy(alpha = 0.86f),
                    startY = 0f,
                    endY = h,
                )
            )
            // A vignette that is clear at (50%, 42%) and 64% dark at a radius of 82% of the width.
            // drawRect fills the whole canvas, and the gradient's default clamp keeps the outer
            // colour past that radius, so the corners stay dark.
            drawRect(
                Brush.radialGradient(
                    listOf(Color.Transparent, Color(0xFF010511).copy(alpha = 0.64f)),
                    center = Offset(w * 0.50f, h * 0.42f),
                    radius = w * 0.82f,
                )
            )
        }
    }
}

/**
 * A tint set for the backdrop. Each colour carries its own alpha, and horizonY is the glow centre
 * as a fraction of the height. The four shade alphas default to zero, so their passes are skipped
 * unless a value is given.
 */
private data class HourGrade(
    val top: Color,
    val mid: Color,
    val low: Color,
    val horizon: Color,
    val vignette: Color,
    val horizonY: Float,
    val starAlpha: Float = 0f,
    val lowerShadeAlpha: Float = 0f,
    val rightShadeAlpha: Float = 0f,
    val sunShadeAlpha: Float = 0f,
    val centerGlowShadeAlpha: Float = 0f,
)

/**
 * These image buckets do not line up with natureGradeFor. Hours 8–10 pair the dawn image with the
 * daytime tint, and hour 16 pairs the day image with the daytime tint.
 */
private fun natureBackdropFor(hour: Int): Int = when (hour) {
    in 5..10 -> R.drawable.alvovel_bg_today_dawn
    in 11..16 -> R.drawable.alvovel_bg_today_day
    in 17..19 -> R.drawable.alvovel_bg_today_sunset
    else -> R.drawable.alvovel_bg_today_night
}

/**
 * Only hour 20 and the night branch set starAlpha, so the backdrop draws stars from hour 20
 * through hour 4.
 */
private fun natureGradeFor(hour: Int): HourGrade = when (hour) {
    in 5..7 -> HourGrade(
        top = Color(0xFFFFB889).copy(alpha = 0.20f),
        mid = Color(0xFFFFE0C8).copy(alpha = 0.12f),
        low = Color(0xFF72E2C7).copy(alpha = 0.06f),
        horizon = Color(0xFFFFC184).copy(alpha = 0.24f),
        vignette = Color(0xFF07111B).copy(alpha = 0.16f),
        horizonY = 0.34f,
    )

    in 8..16 -> HourGrade(
        top = Color(0xFFBFE7FF).copy(alpha = 0.13f),
        mid = Color(0xFFE9F7FF).copy(alpha = 0.06f),
        low = Color(0xFF39E0B6).copy(alpha = 0.04f),
        horizon = Color(0xFFFFE8A8).copy(alpha = 0.10f),
        vignette = Color(0xFF07111B).copy(alpha = 0.08f),
        horizonY = 0.28f,
    )

    in 17..19 -> HourGrade(
        top = Color(0xFFFF8B5C).copy(alpha = 0.20f),
        mid = Color(0xFFFFD1A8).copy(alpha = 0.15f),
        low = Color(0xFF4036A8).copy(alpha = 0.07f),
        horizon = Color(0xFFFF9D5C).copy(alpha = 0.26f),
        vignette = Color(0xFF07111B).copy(alpha = 0.18f),
        horizonY = 0.40f,
    )

    // Hour 20 alone gets a dimmer star level than the night branch.
    20 -> HourGrade(
        top = Color(0xFF172555).copy(alpha = 0.18f),
        mid = Color(0xFF263168).copy(alpha = 0.10f),
        low = Color(0xFF06111B).copy(alpha = 0.10f),
        horizon = Color(0xFF8DBDFF).copy(alpha = 0.06f),
        vignette = Color(0xFF020711).copy(alpha = 0.22f),
        horizonY = 0.34f,
        starAlpha = 0.12f,
    )

    else -> HourGrade(
        top = Color(0xFF101B43).copy(alpha = 0.22f),
        mid = Color(0xFF27306A).copy(alpha = 0.10f),
        low = Color(0xFF06111B).copy(alpha = 0.12f),
        horizon = Color(0xFF7DBDFF).copy(alpha = 0.04f),
        vignette = Color(0xFF020711).copy(alpha = 0.28f),
        horizonY = 0.30f,
        starAlpha = 0.18f,
    )
}
