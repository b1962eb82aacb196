/*
 * Builds a workout LifestyleEvent from a plan-linked strength session, its recorded WorkoutRow and
 * a completion tally. Counts are clamped before they are stored as string attributes, so the
 * receipt never shows more done than prescribed. The event id joins the plan, the day and the
 * workout start, so the same session always gives the same id.
 */
package app.alvovel.ui

import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.WorkoutRow
import java.util.Locale
import kotlin.math.roundToInt

internal object TransformationStrengthReceipt {
    fun create(
        link: StrengthPlanLink,
        workout: WorkoutRow,
        completion: TransformationStrengthCompletion,
    ): LifestyleEvent {
        // Prescribed counts are floored at 1, so the percentage below never divides by zero; for
        // example, 0 prescribed sets is stored as 1.
        val prescribedSets = completion.prescribedSets.coerceAtLeast(1)
        val prescribedExercises = completion.prescribedExercises.coerceAtLeast(1)
        // Completed counts are clamped to the range 0 to prescribed, so 7 of 5 sets becomes 5 of
        // 5.
        val completedSets = completion.completedSets.coerceIn(0, prescribedSets)
        val completedExercises = completion.completedExercises.coerceIn(0, prescribedExercises)
        // Shadows the parameter. For example, 3 of 4 sets gives 75.0, and the US locale formats it
        // with a dot as "75.0".
        val completion = (completedSets * 100.0 / prescribedSets).coerceIn(0.0, 100.0)
        return LifestyleEvent(
            id = "transformation-workout:${link.planId}:${link.workoutDayId}:${workout.startTs}",
            type = LifestyleEventType.WORKOUT, occurredAtEpochSec = workout.endTs, label = link.workoutDayTitle,
            source = "transformation-strength",
            sourceRecordId = "${workout.deviceId}:${workout.startTs}",
            evidenceKind = "reported",
            attributes = mapOf(
                "transformationPlanId" to link.planId,
                "planVersion" to link.planVersion.toString(),
                "profileRevision" to link.profileRevision.toString(),
                "workoutDayId" to link.workoutDayId,
                "completedSets" to completedSets.toString(),
                "prescribedSets" to prescribedSets.toString(),
                "completedExercises" to completedExercises.toString(),
                "prescribedExercises" to prescribedExercises.toString(),
                "completionPct" to String.format(Locale.US, "%.1f", completion),
                "durationMinutes" to
                    ((workout.durationS ?: 0.0) / 60.0).roundToInt().toString(),
                "hrCoverage" to if (workout.avgHr == null) "unavailable" else "available",
                "sessionEvidence" to if (workout.avgHr == null) "reported" else "reported_with_measured_hr",
            ),
        )
    }
}
