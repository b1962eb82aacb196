/*
 * Holds a labeled component score, with an optional display text and an accent color.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

private data class SleepComponentDisplay(val label: String, val score: Double?, val displayValue: String?, val accent: Color)
