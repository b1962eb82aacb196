/*
 * Fills a manual workout from its heart-rate window, then saves it, replacing a prior row if one
 * is given. It updates daily effort and cloud continuity for both rows, syncs, and reloads the
 * workout list.
 */
package app.alvovel.ui

import app.alvovel.cloud.AlvovelCloudSync
import app.alvovel.cloud.WorkoutCloudContinuity
import app.alvovel.data.WorkoutRow

internal suspend fun AppViewModel.saveManualWorkoutBody(row: WorkoutRow, replacing: WorkoutRow?) {
        // Failures are swallowed; the workout list is reloaded either way.
        runCatching {
            val assembled = fillManualWorkoutFromHrWindow(row)
            // A null replacing skips this removal and the refresh of the original row's effort.
            replacing?.let { WorkoutCloudContinuity.remove(appContext, repository, it, false) }
            repository.saveManualWorkout(assembled, replacing)
            refreshManualWorkoutDailyEffort(assembled)
            // The replaced row's own day is refreshed as well, since its date may differ from the
            // new row's.
            replacing?.let { original -> refreshManualWorkoutDailyEffort(original) }
            WorkoutCloudContinuity.record(appContext, repository, assembled)
            AlvovelCloudSync.syncIfNeeded(appContext, repository, force = true)
        }
        loadWorkouts()
    }
