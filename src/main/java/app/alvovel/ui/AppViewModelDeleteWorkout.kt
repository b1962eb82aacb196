package app.alvovel.ui

import app.alvovel.cloud.WorkoutCloudContinuity
import app.alvovel.data.WorkoutRow

/** Deletes a workout from the cloud record and the repository, then refreshes daily effort. */
internal suspend fun AppViewModel.deleteWorkout(row: WorkoutRow) {
        runCatching {
            // The cloud record is removed before the repository row, while the row is still
            // available to it.
            WorkoutCloudContinuity.remove(appContext, repository, row)
            repository.deleteWorkout(row)
            // Daily effort is recomputed after the delete so it no longer counts this workout.
            refreshManualWorkoutDailyEffort(row)
        }
        loadWorkouts()
    }
