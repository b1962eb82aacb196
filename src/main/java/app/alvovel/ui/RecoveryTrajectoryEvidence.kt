/*
 * Groups a series of recovery values with nullable summary figures, text state and confidence
 * labels, and a Compose color.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

data class RecoveryTrajectoryEvidence(
    val values: List<Double>,
    val observedDays: Int,
    val firstDay: String?,
    val lastDay: String?,
    val latestObservation: Double?,
    val latestAverage: Double?,
    val deltaPoints: Double?,
    val state: String,
    val confidence: String,
    val color: Color,
)
