package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/** Data-quality read of a session with its source, trust and heart-rate notes. */
private data class SessionDataQuality(
    val title: String,
    val body: String,
    val source: String,
    val trust: String,
    val hr: String,
    val accent: Color,
)
