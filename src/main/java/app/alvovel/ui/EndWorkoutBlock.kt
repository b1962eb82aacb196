/*
 * Finishes a manual workout by building its row from heart-rate samples, falling back to baseRow
 * when manualRowFromHr returns null, and saving it locally. If the local save fails, the run stops
 * there and the user is told the workout was not saved. After a successful save, each follow-up
 * step is wrapped in runCatching, so a failure is only logged and the remaining steps still run.
 * Those steps are the daily effort refresh, cloud backup, coach memory and, if requested, a Health
 * Connect write. Each of the three return points reloads the workout list.
 */
package app.alvovel.ui

import android.util.Log
import app.alvovel.analytics.ManualWorkoutRescore
import app.alvovel.analytics.PublicBodyModelScorer
import app.alvovel.cloud.AlvovelCloudSync
import app.alvovel.cloud.WorkoutCloudContinuity
import app.alvovel.data.HrSample
import app.alvovel.data.WorkoutRow
import app.alvovel.ingest.HealthConnectWriter
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun endWorkoutBlock(
    viewModel: AppViewModel,
    w: AppViewModel.ActiveWorkout,
    writeToHealthConnect: Boolean,
    measured: ManualWorkoutRescore.Scored?,
    samples: List<HrSample>,
    scoringSamples: List<HrSample>,
    baseRow: WorkoutRow,
    pauseWindows: List<WorkoutPauseWindow>
) {
    // Scoring runs on the IO dispatcher, and scoringSamples may differ from the samples later
    // written to Health Connect.
    val row = withContext(Dispatchers.IO) {
        viewModel.manualRowFromHr(scoringSamples, baseRow, pauseWindows) ?: baseRow
    }
    viewModel._lastWorkout.value = row
    val save = runCatching { viewModel.repository.upsertWorkouts(listOf(row)) }
    if (save.isFailure) {
        Log.e("AlvovelWorkout", "Local workout save failed", save.exceptionOrNull())
        // Clears the row published at the previous step, so the UI does not show a workout that
        // was never stored.
        viewModel._lastWorkout.value = null
        withContext(Dispatchers.Main) { viewModel.showWorkoutNotSaved() }
        viewModel.loadWorkouts()
        return
    }
    // The active session is cleared only after the save succeeds, so a failed save leaves it in
    // place.
    viewModel.activeWorkoutSessionStore.clear()
    // listOfNotNull drops a missing starting exertion or strain, so the day total combines only
    // the values present.
    val updatedDayExertion = PublicBodyModelScorer.combineWorkoutEfforts(
        listOfNotNull(w.startingDayExertion, row.strain)
    )
    runCatching {
        viewModel.refreshManualWorkoutDailyEffort(row, updatedDayExertion)
    }.onFailure { error ->
        Log.w("AlvovelWorkout", "Session saved but daily Effort refresh failed", error)
    }
    runCatching {
        WorkoutCloudContinuity.record(viewModel.appContext, viewModel.repository, row)
    }.onFailure { error ->
        Log.w("AlvovelWorkoutCloud", "Workout backup deferred", error)
    }
    runCatching {
        AlvovelCloudSync.syncIfNeeded(viewModel.appContext, viewModel.repository, true)
    }.onFailure { error ->
        Log.w("AlvovelWorkoutCloud", "Daily score backup deferred", error)
    }

    viewModel._pendingWorkoutAssessment.value = row
    runCatching {
        viewModel.coachMemoryStore.recordWorkoutCompleted(
            timestampEpochSec = row.endTs,
            sport = row.sport,
            durationMinutes = ((row.durationS ?: (row.endTs - row.startTs).toDouble()) / 60.0).roundToInt(),
            sessionExertion = row.strain?.roundToInt(),
            averageHr = row.avgHr,
            maxHr = row.maxHr,
            sourceId = row.deviceId
        )
    }.onFailure { error ->
        Log.w("AlvovelCoach", "Workout-complete memory failed", error)
    }
    viewModel.notifyContextChanged()

    if (!writeToHealthConnect) {
        viewModel.loadWorkouts()
        return
    }

    // A workout without a measured score loads its samples for the saved row from the IO
    // dispatcher.
    val exerciseSamples = when {
        // Measured workouts reuse their own samples.
        measured != null -> samples
        else -> withContext(Dispatchers.IO) { viewModel.workoutSamples(row) }
    }
    val written = runCatching {
        HealthConnectWriter.writeExercise(
            viewModel.appContext,
            row,
            w.sport.exerciseType,
            exerciseSamples
        )
    }
    val writeSucceeded = written.isSuccess
    // A failed write is logged as 0 records with its exception message; a successful write logs an
    // empty error.
    val writeCount = written.getOrNull() ?: 0
    val writeError = written.exceptionOrNull()?.message
    Log.i(
        "AlvovelWorkoutWriteback",
        "exercise write success=$writeSucceeded records=$writeCount error=${writeError.orEmpty()}"
    )
    if (written.isFailure) {
        withContext(Dispatchers.Main) { viewModel.showHealthConnectSharingFailed() }
    }
    viewModel.loadWorkouts()
}
