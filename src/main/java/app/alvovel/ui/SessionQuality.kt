package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/** Session quality label and caption with its accent colour. */
private data class SessionQuality(
    val label: String,
    val caption: String,
    val accent: Color,
)
