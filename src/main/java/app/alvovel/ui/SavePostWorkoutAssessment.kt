/*
 * Saves a post-workout assessment, then runs follow-ups in a fixed order: notify the coach
 * scheduler, clear a matching pending prompt, signal a context change, record a coach note, reload
 * workouts. A failed save skips every follow-up.
 */
package app.alvovel.ui

import android.util.Log
import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.WorkoutResponseStore
import app.alvovel.notif.CoachLifecycleScheduler
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Persist the post-workout response, then record a contextual coach note for it.
 * A failed note is only logged; a failed save is logged and reported on the main thread.
 */
internal suspend fun AppViewModel.savePostWorkoutAssessment(assessment: PostWorkoutAssessment) {
    runCatching { WorkoutResponseStore(repository).save(assessment) }
        .onSuccess {
            CoachLifecycleScheduler.onWorkoutResponseSaved(appContext)
            // Clears the pending prompt only when it belongs to this workout, so a prompt for
            // another start time stays.
            if (_pendingWorkoutAssessment.value?.startTs == assessment.workoutStartTs) {
                _pendingWorkoutAssessment.value = null
            }
            notifyContextChanged()
            val goal = assessment.goal.name.lowercase()
            // Percentages are rounded, so a fatigue of 61.6 appears as 62%.
            val summary = "RPE ${assessment.rpe}/10; goal $goal; muscular fatigue ${assessment.muscularFatiguePct.roundToInt()}%; quality ${assessment.sessionQualityPct.roundToInt()}%; ${if (assessment.painDuringOrAfter) "pain reported; " else "no pain reported; "}${if (assessment.techniqueConcern) "technique concern reported." else "no technique concern reported."}"
            runCatching {
                // Caution is set by pain, a technique concern, fatigue of 85 or more, or quality
                // of 25 or less; fatigue 84.9 with quality 26 gives false.
                coachMemoryStore.recordWorkoutResponse(
                    timestampEpochSec = System.currentTimeMillis() / 1000,
                    detail = summary,
                    caution = assessment.painDuringOrAfter || assessment.techniqueConcern ||
                        assessment.muscularFatiguePct >= 85.0 ||
                        assessment.sessionQualityPct <= 25.0,
                )
            }.onFailure { Log.w("AlvovelCoach", "Workout-response memory failed", it) }
            // Runs even when the coach note failed, because the inner runCatching absorbs that
            // error.
            loadWorkouts()
        }
        .onFailure {
            Log.e("AlvovelWorkout", "Post-workout response save failed", it)
            // Only the failure message moves to the main thread; the save runs on the caller's
            // dispatcher.
            withContext(Dispatchers.Main) {
                showWorkoutResponseSaveFailure()
            }
        }
}
