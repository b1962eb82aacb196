package app.alvovel.ui

import app.alvovel.data.WorkoutRow

// Counts heart-rate samples with a positive reading; any failure yields 0.
private suspend fun futureWorkoutAuditCount(model: AppViewModel, row: WorkoutRow): Int = runCatching {
    // Only samples with bpm above zero count; window ends at row.endTs, limit 500000.
    model.repo.workoutHrWindow(row, row.endTs, 500_000).samples.count { it.bpm > 0 }
}.getOrDefault(0)
