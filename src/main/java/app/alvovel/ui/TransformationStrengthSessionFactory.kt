/*
 * Turns a workout day of a stored transformation plan into a fresh StrengthDraft. Each plan
 * exercise becomes a draft exercise with pre-filled sets. The draft carries a StrengthPlanLink
 * back to the plan row and the day, which is the link type TransformationStrengthReceipt reads.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain
import app.alvovel.data.TransformationRepository

internal object TransformationStrengthSessionFactory {
    fun create(
        stored: TransformationRepository.StoredPlan,
        day: TransformationDomain.WorkoutDay,
        startEpochSec: Long = System.currentTimeMillis() / 1000L,
    ): StrengthDraft {
        // Throws IllegalArgumentException if the day's id is not in the stored plan or if the
        // start time is not positive.
        require(stored.plan.days.any { it.id == day.id }) { "Workout day must belong to the stored plan." }
        require(startEpochSec > 0)
        // Rows per exercise are clamped to between 1 and 12, but the raw entry.sets is still
        // passed on. A blank muscle list becomes "Other".
        val exercises = day.exercises.map { entry ->
            StrengthDraftExercise(
                entry.definition.name,
                entry.definition.targetMuscles.sorted().joinToString(", ").ifBlank { "Other" },
                List(entry.sets.coerceIn(1, 12)) {
                    StrengthDraftSet(
                        0.0,
                        entry.repetitionRange?.first ?: 0,
                        false,
                        entry.targetRir,
                        false,
                        null,
                        entry.durationSeconds,
                    )
                },
                entry.definition.id,
                entry.repetitionRange?.first,
                entry.repetitionRange?.last,
                entry.durationSeconds,
                entry.targetRir,
                entry.sets,
                entry.restSeconds,
                true,
                entry.definition.instructions,
                entry.definition.commonMistakes,
            )
        }
        // Rest time comes from the first exercise and is clamped to between 30 and 600 seconds, so
        // 15 becomes 30. An empty day or a missing rest value gives 120.
        return StrengthDraft(
            startEpochSec,
            day.exercises.firstOrNull()?.restSeconds?.coerceIn(30, 600) ?: 120,
            0L,
            exercises,
            StrengthPlanLink(stored.row.id, stored.row.version, stored.row.profileRevision, day.id, day.title),
        )
    }
}
