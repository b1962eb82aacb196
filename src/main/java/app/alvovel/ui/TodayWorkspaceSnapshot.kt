/*
 * Holds one day's data for the Today workspace: metrics and history, sleep score and timing,
 * per-day sleep scores, capacity, the latest workout and live heart rate.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric
import app.alvovel.data.WorkoutRow

data class TodayWorkspaceSnapshot(
    val dayKey: String,
    val day: DailyMetric?,
    val history: List<DailyMetric>,
    val sleepScore: Double?,
    val sleepStartEpochSec: Long?,
    val sleepEndEpochSec: Long?,
    val sleepScoresByDay: Map<String, Double>,
    val capacityPct: Double?,
    val recentWorkout: WorkoutRow?,
    val liveHrBpm: Int?,
)
