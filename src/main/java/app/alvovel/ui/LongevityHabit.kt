package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/**
 * One longevity habit: its icon key, label, share of the target met and colour.
 */
internal data class LongevityHabit(
    val key: String,
    val label: String,
    val progress: Float,
    val color: Color,
)
