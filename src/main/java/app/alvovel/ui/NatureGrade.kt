package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/**
 * Colour grading for the sky. The vertical bands run top (zenith) → mid → low → horizon (at
 * [horizonY]). [vignette] is the edge-darkening colour.
 *
 * The `*Alpha` values are shade overlay strengths; 0 (the default) = no effect.
 */
data class NatureGrade(
    val top: Color,
    val mid: Color,
    val low: Color,
    val horizon: Color,
    val vignette: Color,
    val horizonY: Float,          // normalised y of the horizon (0..1)
    val starAlpha: Float = 0f,    // star fade-in (0..1)
    val lowerShadeAlpha: Float = 0f,  // shade over the lower area
    val rightShadeAlpha: Float = 0f,  // shade over the right edge
    val sunShadeAlpha: Float = 0f,    // shade across the sun's band
    val centerGlowShadeAlpha: Float = 0f,  // shade over the centre glow
)
