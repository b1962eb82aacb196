package app.alvovel.ui

import app.alvovel.cloud.WorkoutCloudContinuity
import app.alvovel.data.WorkoutRow

/**
 * Changes the sport of an existing workout row. Manual rows only get the new
 * sport; detected workouts are turned into manual rows and their daily effort
 * is refreshed before the cloud record is updated.
 */
internal suspend fun AppViewModel.changeWorkoutSport(sport: String, row: WorkoutRow) {
        // A failure in any step is swallowed by runCatching, so the workout list is still reloaded
        // below.
        runCatching {
            val normalized = WorkoutEditing.normalizeManualSport(sport)
            repository.changeWorkoutSport(row, normalized)
            val updatedRow = if (WorkoutEditing.classify(row.source) == WorkoutSource.DETECTED) {
                // Detected rows become manual rows with the new sport, so the cloud record gets
                // the manual form.
                row.copy(deviceId = "alvovel-live-workouts", sport = normalized, source = "manual")
            } else {
                row.copy(sport = normalized)
            }
            // Only detected rows are refreshed, because manual rows are handled elsewhere and only
            // need the sport change.
            if (WorkoutEditing.classify(row.source) == WorkoutSource.DETECTED) {
                refreshManualWorkoutDailyEffort(updatedRow)
            }
            WorkoutCloudContinuity.record(appContext, repository, updatedRow)
        }
        loadWorkouts()
    }
