package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/** The palette for the night sky scene.
 *  [starAlpha] is the opacity the stars are drawn with. */
internal data class SleepSky(
    /* the gradient, top → bottom */
    val top: Color,
    val mid: Color,
    val horizon: Color,
    /* the moon */
    val moon: Color,
    /* the layered ridges, far → near */
    val ridgeFar: Color,
    val ridgeNear: Color,
    /* the foreground field */
    val field: Color,
    val starAlpha: Float,
)
