/*
 * Holds one post-workout self-assessment, tied to a day and workout start timestamp.
 */
package app.alvovel.data

data class PostWorkoutAssessment(
  val day: String,
  val workoutStartTs: Long,
  val rpe: Int,
  val goal: WorkoutGoal,
  val muscularFatiguePct: Double,
  val sessionQualityPct: Double,
  val painDuringOrAfter: Boolean,
  val techniqueConcern: Boolean = false,
)
