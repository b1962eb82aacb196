/*
 * Loads the post-workout assessment and plan snapshot keyed by day and the row's start time, from
 * two stores built over model.repo.
 */
package app.alvovel.ui

import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.WorkoutPlanSnapshot
import app.alvovel.data.WorkoutPlanSnapshotStore
import app.alvovel.data.WorkoutResponseStore
import app.alvovel.data.WorkoutRow

private suspend fun loadAssessmentAndPlan(
  model: AppViewModel,
  day: String,
  row: WorkoutRow,
): Pair<PostWorkoutAssessment?, WorkoutPlanSnapshot?> =
  runCatching { WorkoutResponseStore(model.repo).load(day, row.startTs) }.getOrNull() to
    runCatching { WorkoutPlanSnapshotStore(model.repo).load(day, row.startTs) }.getOrNull()
