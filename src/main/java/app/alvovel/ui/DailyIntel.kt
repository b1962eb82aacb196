/*
 * Holds one day's guidance text, split into fixed sections, with an accent colour for display.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

data class DailyIntel(
    val label: String,
    val headline: String,
    val why: String,
    val changed: String,
    val doNow: String,
    val avoid: String,
    val tomorrow: String,
    val accent: Color,
)
