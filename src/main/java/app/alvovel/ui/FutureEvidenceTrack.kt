/*
 * Groups one evidence row's label, timeframe, icon, score, texts, optional marker progress,
 * confidence, accent and click handler.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private, so only code in this file can construct or read it.
 */
private data class FutureEvidenceTrack(
    val label: String,
    val timeframe: String,
    val icon: ImageVector,
    val score: HomeRingScore,
    val valueText: String,
    val statusText: String,
    val reference: String,
    val markerProgress: Float?,
    val confidence: String,
    val accent: Color,
    val onClick: () -> Unit,
)
