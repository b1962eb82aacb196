/*
 * Detects workouts in a heart-rate window and stores them under a dedicated auto-detection device.
 * Samples are grouped by local day in the given zone. Each day goes to the detector with that
 * day's resting rate when known. The candidates are then filtered against existing workouts before
 * they replace that device's computed rows from from to now.
 */
package app.alvovel.ui

import app.alvovel.analytics.PublicWorkoutAutoDetection
import app.alvovel.analytics.WorkoutDetector
import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.ZoneId

internal suspend fun collectPublicWorkoutCandidates(
  viewModel: AppViewModel,
  from: Long,
  through: Long,
  now: Long,
  zone: ZoneId,
): List<WorkoutRow> {
  val window = viewModel.repository.preferredHrWindow(from, through, 500_000)
  // With fewer than 12 samples, nothing is deleted or stored.
  if (window.samples.size < 12) return emptyList()
  val dailyMetrics = runCatching { viewModel.repository.bodyDays() }.getOrDefault(emptyList())
  val existingWorkouts = viewModel.repository.bodyWorkouts(from, now, viewModel.deviceId).filter { it.deviceId != "alvovel-auto-detected-alvovel" }
  val candidates = buildList {
    window.samples.groupBy { Instant.ofEpochSecond(it.ts).atZone(zone).toLocalDate() }.values.forEach { day ->
      val dayString = Instant.ofEpochSecond(day.first().ts).atZone(zone).toLocalDate().toString()
      val restingHr = dailyMetrics.firstOrNull { it.day == dayString }?.restingHr?.toDouble()
      addAll(WorkoutDetector.detect(day, emptyList(), restingHr, viewModel.effectiveHrMax, viewModel.currentProfile().age, viewModel.currentProfile()))
    }
  }
  val filtered = PublicWorkoutAutoDetection.candidates(candidates, existingWorkouts, window.sourceId, now)
  viewModel.repository.upsertDevice("alvovel-auto-detected-alvovel", name = "Alvovel activity detection")
  // This runs even when filtered is empty, so earlier detections in the range are cleared.
  viewModel.repository.deleteComputedWorkouts("alvovel-auto-detected-alvovel", from, now)
  if (filtered.isNotEmpty()) viewModel.repository.upsertWorkouts(filtered)
  return filtered
}
