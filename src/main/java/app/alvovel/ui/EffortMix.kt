/*
 * Holds easy, moderate and hard counts with a label, guidance text and an accent color.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

private data class EffortMix(
    val easy: Int,
    val moderate: Int,
    val hard: Int,
    val label: String,
    val guidance: String,
    val accent: Color,
)
