/*
 * Persists a finished strength session, then spreads the saved row to the rest of the app. The
 * device entry, workout row, optional dose and sets are written first. If any write throws, the
 * error is logged, a toast is shown, the list is reloaded and nothing else runs. After a
 * successful write the function clears the matching in-progress snapshot, publishes the row,
 * records coach memory and queues cloud backup. Only then does it call onSaved.
 */
package app.alvovel.ui

import android.util.Log
import android.widget.Toast
import app.alvovel.cloud.WorkoutCloudContinuity
import app.alvovel.data.StrengthDose
import app.alvovel.data.StrengthDoseStore
import app.alvovel.data.StrengthSetRecord
import app.alvovel.data.WorkoutRow
import app.alvovel.notif.CoachLifecycleScheduler
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

internal suspend fun AppViewModel.saveStrengthWorkoutBody(
    row: WorkoutRow,
    dose: StrengthDose?,
    sets: List<StrengthSetRecord>,
    onSaved: (WorkoutRow) -> Unit,
) {
    // A throw from any write skips the writes after it.
    val stored = runCatching {
        repository.upsertDevice("lifting", name = "Lifting log")
        repository.upsertWorkouts(listOf(row))
        dose?.let { StrengthDoseStore(repository).save(it) }
        if (sets.isNotEmpty()) repository.upsertStrengthSets(sets)
    }
    stored.onFailure {
        Log.e("AlvovelStrength", "Strength session save failed", it)
        Toast.makeText(
            appContext,
            "Strength session could not be saved. Please try again.",
            Toast.LENGTH_LONG,
        ).show()
        loadWorkouts()
    }
    if (stored.isFailure) return
    // Integer division drops the sub-second part, so startMs 90_500 matches startTs 90.
    val snapshot = activeWorkoutSessionStore.read()
    // The snapshot keeps milliseconds, the row keeps seconds.
    if (snapshot != null && snapshot.startMs / 1000L == row.startTs) activeWorkoutSessionStore.clear()
    _lastWorkout.value = row
    _pendingWorkoutAssessment.value = row
    // Duration falls back to endTs minus startTs when durationS is null; 150 s gives 2.5 minutes,
    // which rounds to 3. A failure here is only logged.
    coachMemoryStore.runCatching {
        recordWorkoutCompleted(
            timestampEpochSec = row.endTs,
            sport = row.sport,
            durationMinutes = ((row.durationS ?: (row.endTs - row.startTs).toDouble()) / 60.0).roundToInt(),
            sessionExertion = null,
            averageHr = row.avgHr,
            maxHr = row.maxHr,
            sourceId = row.deviceId,
        )
    }.onFailure { Log.w("AlvovelCoach", "Strength workout memory failed", it) }
    // Stays empty when dose is null, so the backup gets no strength metrics.
    val payloadMetrics = mutableMapOf<String, String>()
    dose?.let {
        payloadMetrics["strengthSetCount"] = it.setCount.toString()
        payloadMetrics["strengthExerciseCount"] = it.exerciseCount.toString()
        payloadMetrics["strengthTotalReps"] = it.totalReps.toString()
        // Locale.US keeps a dot as the decimal separator, so 80.5 becomes "80.50".
        payloadMetrics["strengthVolumeKg"] =
            String.format(Locale.US, "%.2f", it.volumeKg)
        it.averageRir?.let { rir ->
            payloadMetrics["strengthAverageRir"] = String.format(Locale.US, "%.2f", rir)
        }
    }
    runCatching {
        WorkoutCloudContinuity.record(appContext, repository, row, payloadMetrics)
    }.onFailure {
        Log.w("AlvovelWorkoutCloud", "Strength backup deferred", it)
    }
    CoachLifecycleScheduler.onWorkoutEnded(appContext)
    notifyContextChanged()
    // onSaved runs on the main thread, after every side effect above.
    withContext(Dispatchers.Main) { onSaved(row) }
    loadWorkouts()
}
