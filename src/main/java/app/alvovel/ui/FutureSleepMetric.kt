/*
 * Holds one sleep metric's label, value, caption, accent color and key.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

private data class FutureSleepMetric(
    val label: String,
    val value: String,
    val caption: String,
    val accent: Color,
    val key: String,
)
