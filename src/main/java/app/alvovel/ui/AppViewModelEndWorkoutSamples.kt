package app.alvovel.ui

import app.alvovel.data.HrSample
import app.alvovel.data.WorkoutRow

/** Reads the stored HR points of the workout window up to its end time. */
internal suspend fun AppViewModel.workoutSamples(row: WorkoutRow): List<HrSample> =
        repository.workoutHrWindow(row, row.endTs, 500000).samples
