package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/**
 * One live coaching message: a title, a detail line, an accent color and a short cue
 * (derived from the title unless given).
 */
data class LiveCoach(
    val title: String,
    val detail: String,
    val color: Color,
    val cue: String = liveCoachCue(title),
)
