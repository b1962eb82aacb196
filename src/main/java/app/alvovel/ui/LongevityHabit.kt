package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/**
 * Private to this file, so only code in this file can build or read habits.
 */
private data class LongevityHabit(
    val key: String,
    val label: String,
    val progress: Float,
    val color: Color,
)
