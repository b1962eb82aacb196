package app.alvovel.ui

import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutRow

// Reads the heart-rate window slightly past the workout end; any failure yields null.
internal suspend fun loadWorkoutWindow(
  model: AppViewModel,
  row: WorkoutRow,
): WhoopRepository.WorkoutHrWindow? = runCatching {
  // The window ends 135 past the workout end timestamp, in the same units as endTs.
  model.repo.workoutHrWindow(row, row.endTs + 135L, 500000)
}.getOrNull()
