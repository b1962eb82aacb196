/*
 * Loads the adaptation receipt for one workout and returns null, not an exception, if loading
 * fails in any way.
 */
package app.alvovel.ui

import app.alvovel.analytics.AdaptationReceipt
import app.alvovel.data.DailyMetric
import app.alvovel.data.WorkoutRow

private suspend fun latestAdaptationReceipt(
    model: AppViewModel,
    row: WorkoutRow,
    days: List<DailyMetric>,
    workouts: List<WorkoutRow>,
): AdaptationReceipt.Result? = runCatching {
    loadAdaptationReceipt(model, row, days, workouts)
}.getOrNull()
