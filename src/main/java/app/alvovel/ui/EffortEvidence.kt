/*
 * Holds one labeled value with a caption and an accent color.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

private data class EffortEvidence(
    val label: String,
    val value: String,
    val caption: String,
    val accent: Color,
)
