package app.alvovel.ui

import app.alvovel.data.WorkoutRow

/** Dismisses one detected workout row and refreshes the daily effort. */
internal suspend fun AppViewModel.dismissDetected(row: WorkoutRow) {
        runCatching {
            repository.dismissDetected(row)
            // Refreshed after dismissal so the day's effort drops the dismissed workout.
            refreshManualWorkoutDailyEffort(row)
        }
        loadWorkouts()
    }
