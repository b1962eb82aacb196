package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/**
 * One longevity pillar; kind ties it to one LongevityPillarKind.
 */
internal data class LongevityPillar(
    val kind: LongevityPillarKind,
    val title: String,
    val state: String,
    val detail: String,
    val progress: Float,
    val color: Color,
)
