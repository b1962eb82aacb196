/*
 * Recomputes strain and heart-rate values for recent manual workouts from their HR window, saves
 * the ones that changed, then refreshes each local day's effort from that day's latest-ending
 * workout.
 */
package app.alvovel.ui

import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

internal suspend fun AppViewModel.repairLocalWorkoutEffortOverlay() {
    val now = System.currentTimeMillis() / 1000L
    // If loading either source fails, the result is empty and nothing is repaired.
    val sourceRows = runCatching {
        repository.workouts("alvovel-live-workouts", now - 120L * 86_400L, now) +
            repository.workouts(deviceId, now - 120L * 86_400L, now)
    }.getOrDefault(emptyList())
    val rows = sourceRows
        .filter { it.source == "manual" && it.endTs > it.startTs && it.strain != null }
        .map { original ->
            val repaired = runCatching { fillManualWorkoutFromHrWindow(original) }.getOrDefault(original)
            // Only changed rows are written back; a failed save is ignored, and the repaired row
            // still counts.
            if (repaired.strain != original.strain || repaired.avgHr != original.avgHr || repaired.maxHr != original.maxHr) {
                runCatching { repository.upsertWorkouts(listOf(repaired)) }
            }
            repaired
        }

    // Refresh the daily effort once per local day, using that day's latest-ending workout.
    rows.groupBy {
        // Workouts are grouped by their start time in the system zone.
        Instant.ofEpochSecond(it.startTs).atZone(ZoneId.systemDefault()).toLocalDate()
    }.forEach { (_, dayRows) ->
        dayRows.maxByOrNull { it.endTs }?.let { refreshManualWorkoutDailyEffort(it) }
    }

}
