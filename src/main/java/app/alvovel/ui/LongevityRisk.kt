/*
 * A risk's value as text and its label, with a Float progress and a colour.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

data class LongevityRisk(
    val value: String,
    val label: String,
    val progress: Float,
    val color: Color,
)
