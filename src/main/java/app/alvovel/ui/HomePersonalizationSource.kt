package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/** One Home personalization input and its state. */
data class HomePersonalizationSource(val label: String, val state: String, val accent: Color)
