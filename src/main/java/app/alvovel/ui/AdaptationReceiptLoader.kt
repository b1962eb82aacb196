package app.alvovel.ui

import app.alvovel.analytics.AdaptationReceipt
import app.alvovel.data.AdaptationReceiptResolver
import app.alvovel.data.DailyMetric
import app.alvovel.data.WorkoutRow

/** The adaptation receipt of [row], resolved against the given day and workout history. */
internal suspend fun loadAdaptationReceipt(
    model: AppViewModel,
    row: WorkoutRow,
    days: List<DailyMetric>,
    workouts: List<WorkoutRow>,
): AdaptationReceipt.Result = AdaptationReceiptResolver(model.repo).resolve(row, days, workouts)
