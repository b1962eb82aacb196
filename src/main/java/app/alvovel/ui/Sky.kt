/*
 * Holds the eight scene colors from sky top to ground, the orb position and a night flag; star
 * alpha defaults to zero.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

private data class Sky(
    val top: Color, val mid: Color, val horizon: Color, val orb: Color,
    val ridgeFar: Color, val ridgeNear: Color, val field: Color, val ground: Color,
    val orbX: Float, val orbY: Float, val night: Boolean, val starAlpha: Float = 0f
)
