/*
 * Groups optional cardio metrics with the WorkoutCardioAnalysis evidence and result they
 * accompany, plus status text, a message and an accent colour for display.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color
import app.alvovel.analytics.WorkoutCardioAnalysis

/**
 * Each metric field may be null on its own, while the analysis, status, message and accent are
 * always present.
 */
internal data class EffortPerformanceRead(
    val hrr1: Int?,
    val hrrCaption: String?,
    val driftBpm: Double?,
    val efficiency: Double?,
    val sourceId: String?,
    val coveragePct: Int?,
    val evidence: WorkoutCardioAnalysis.Evidence,
    val analysis: WorkoutCardioAnalysis.Result,
    val status: String,
    val message: String,
    val accent: Color,
)
