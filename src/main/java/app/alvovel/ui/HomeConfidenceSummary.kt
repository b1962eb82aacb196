package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/** A compact explanation of the Today hero's confidence label. */
data class HomeConfidenceSummary(
    val label: String,
    val detail: String,
    val accent: Color,
    val sources: List<HomePersonalizationSource>,
)
