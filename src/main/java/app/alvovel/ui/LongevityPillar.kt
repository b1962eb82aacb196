package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/**
 * Private to this file; kind ties each pillar to one LongevityPillarKind.
 */
private data class LongevityPillar(
    val kind: LongevityPillarKind,
    val title: String,
    val state: String,
    val detail: String,
    val progress: Float,
    val color: Color,
)
