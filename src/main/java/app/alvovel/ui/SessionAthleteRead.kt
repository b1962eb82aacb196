package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/** Athlete-facing read of a session: its effect, what to do next and what to avoid. */
private data class SessionAthleteRead(
    val title: String,
    val effect: String,
    val next: String,
    val avoid: String,
    val accent: Color,
)
