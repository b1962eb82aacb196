/*
 * Turns a workout plan and logged strength sets into one progression read per distinct planned
 * exercise. Working sets from eligible workouts are grouped into sessions by start time, and the
 * newest three become performance entries. A matching pain event adds one more entry before the
 * deterministic engine decides. Load figures use only positive, finite weights.
 */
package app.alvovel.analytics

import app.alvovel.analytics.TransformationDomain.DeterministicProgressionEngine
import app.alvovel.analytics.TransformationDomain.ExercisePerformance
import app.alvovel.analytics.TransformationDomain.ProgressionDecision
import app.alvovel.analytics.TransformationDomain.ProgressionInput
import app.alvovel.analytics.TransformationDomain.WorkoutPlan
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.StrengthSetRecord

object TransformationStrengthProgress {
    data class ExerciseRead(
        val exerciseId: String,
        val exerciseName: String,
        val comparableSessions: Int,
        val highestLoggedLoadKg: Double?,
        val latestCompletedReps: Int?,
        val currentPlanLoadBest: Boolean,
        val decision: ProgressionDecision
    )

    fun evaluate(
        plan: WorkoutPlan,
        records: List<StrengthSetRecord>,
        painEvents: List<LifestyleEvent>,
        eligibleWorkoutStarts: Set<Long>,
        adherencePct: Int? = null
    ): List<ExerciseRead> {
        /**
         * Exercises repeated across days are kept once, at the first occurrence of their
         * definition id.
         */
        val planned = plan.days.flatMap { it.exercises }.distinctBy { it.definition.id }
        /**
         * Sets match the exercise by name, not id; the sorted map orders sessions by start time,
         * so takeLast and lastOrNull pick the newest.
         */
        return planned.map { exercise ->
            val exerciseSets = records.asSequence()
                .filter { it.workoutStartTs in eligibleWorkoutStarts }
                .filter { it.setType == "working" && it.exerciseName == exercise.definition.name }
                .groupBy { it.workoutStartTs }
                .toSortedMap()
            val pain = painEvents.any { it.type == LifestyleEventType.PAIN && it.attributes["exercise"] == exercise.definition.name }
            val performances = exerciseSets.values.toList().takeLast(3).map { sets ->
                val covered = sets.take(exercise.sets.coerceAtLeast(1))
                val enoughSets = covered.size >= exercise.sets
                // A rep range takes precedence; otherwise the set is judged by its duration.
                val completed = enoughSets && covered.all { exercise.repetitionRange?.let { range -> it.reps >= range.first } ?: exercise.durationSeconds?.let { duration -> (it.durationSeconds ?: 0) >= duration } ?: false }
                val rir = covered.mapNotNull { it.rir }.minOrNull()
                // The RIR target is one below the plan's, but never under 1: targets of 1 and 2
                // both need a lowest RIR of at least 1.
                val rirTarget = rir != null && rir >= (exercise.targetRir - 1).coerceAtLeast(1)
                // Every covered set must reach the range's upper bound; with neither range nor
                // duration, both flags stay false.
                val top = enoughSets && rirTarget && covered.all { exercise.repetitionRange?.let { range -> it.reps >= range.last } ?: exercise.durationSeconds?.let { duration -> (it.durationSeconds ?: 0) >= duration } ?: false }
                ExercisePerformance(exercise.definition.id, covered.size, exercise.sets, completed, top, covered.mapNotNull { it.rir }.minOrNull(), false, false)
            }.toMutableList()
            // A pain entry is appended after the real sessions and carries no sets.
            if (pain) performances += ExercisePerformance(exercise.definition.id, 0, exercise.sets, false, false, null, true, false)
            val decision = DeterministicProgressionEngine().evaluate(ProgressionInput(exercise.definition.id, performances, false, false, adherencePct))
            val allHistory = exerciseSets.values.flatten()
            val latest = exerciseSets.values.lastOrNull().orEmpty()
            val latestBest = latest.mapNotNull { it.weightKg?.takeIf { weight -> weight.isFinite() && weight > 0.0 } }.maxOrNull()
            // The latest session is left out here, so a 62.5 kg latest best against an earlier 60
            // kg gives true, while a single session gives false.
            val historyBest = exerciseSets.values.toList().dropLast(1).flatten().mapNotNull { it.weightKg?.takeIf { weight -> weight.isFinite() && weight > 0.0 } }.maxOrNull()
            ExerciseRead(
                exerciseId = exercise.definition.id,
                exerciseName = exercise.definition.name,
                comparableSessions = exerciseSets.size,
                highestLoggedLoadKg = allHistory.mapNotNull { it.weightKg?.takeIf { weight -> weight.isFinite() && weight > 0.0 } }.maxOrNull(),
                latestCompletedReps = latest.map { it.reps }.filter { it > 0 }.maxOrNull(),
                currentPlanLoadBest = latestBest != null && historyBest != null && latestBest > historyBest,
                decision = decision
            )
        }
    }
}
