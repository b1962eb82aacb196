package app.alvovel.ui

import android.util.Log
import app.alvovel.analytics.WorkoutSport
import app.alvovel.data.HrSample
import app.alvovel.data.WorkoutRow
import app.alvovel.ingest.HealthConnectWriter

/**
 * Writes a finished Strength workout to Health Connect. The exercise type is
 * resolved from the sport named "Strength"; if there is none, nothing is
 * written. This is best-effort: a failed write is only logged.
 */
internal suspend fun AppViewModel.writeStrengthWorkout(
    row: WorkoutRow,
    scoringSamples: List<HrSample>,
) {
    // The sport name is matched case-insensitively and the first match wins. A sport without an
    // exercise type also ends the write silently.
    val type = WorkoutSport.all
        .firstOrNull { it.name.equals("Strength", ignoreCase = true) }
        ?.exerciseType
        ?: return
    // runCatching keeps a writer failure from reaching the caller, so the finished workout is
    // never undone by a failed export.
    runCatching {
        HealthConnectWriter.writeExercise(appContext, row, type, scoringSamples)
    }.onFailure { error ->
        Log.w("AlvovelStrength", "Strength writeback failed", error)
    }
}
