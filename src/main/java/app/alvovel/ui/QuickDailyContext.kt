/*
 * Holds one day's user-logged context as an immutable data class whose fields all default to null,
 * false or an empty list, so callers set only what was logged. The hasAny property tells whether
 * any counted signal is present, and EMPTY is a shared instance for days with nothing logged.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationPlanExecution
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.MorningCheckIn
import app.alvovel.data.ReactionRead
import app.alvovel.data.SubjectiveLoad
import app.alvovel.data.WorkoutResponseRead

/**
 * Daily inputs logged by the user; every field is optional.
 */
data class QuickDailyContext(
    val mood: Double? = null,
    val sore: Boolean = false,
    val stressed: Boolean = false,
    val reportedStressPct: Double? = null,
    val sickSigns: Boolean = false,
    val lowDrive: Boolean = false,
    val waterMl: Double? = null,
    val caloriesIn: Double? = null,
    val proteinG: Double? = null,
    val carbsG: Double? = null,
    val nutritionLogComplete: Boolean = false,
    val painOrInjury: Boolean = false,
    val sleepDisruption: Boolean = false,
    val lifeStress: Boolean = false,
    val underFueled: Boolean = false,
    val hydrationRisk: Boolean = false,
    val lateCaffeine: Boolean = false,
    val alcohol: Boolean = false,
    val stimulantOrAlcohol: Boolean = false,
    val mealTimingRisk: Boolean = false,
    val travelContext: Boolean = false,
    val hardWorkoutContext: Boolean = false,
    val morningCheckIn: MorningCheckIn? = null,
    val subjectiveLoad: SubjectiveLoad? = null,
    val reaction: ReactionRead? = null,
    val recentWorkoutResponse: WorkoutResponseRead? = null,
    val reflection: String? = null,
    val lifestyleEvents: List<LifestyleEvent> = emptyList(),
    val transformationExecution: TransformationPlanExecution.Summary? = null,
) {
    /**
     * True when at least one counted signal is set. Water, calories, protein, carbs,
     * nutritionLogComplete and subjectiveLoad are not checked. A reaction counts only when its
     * todayMedianMs is non-null, and a reflection only when it is not blank. So a context with
     * only waterMl = 500.0, or only reflection = "  ", yields false.
     */
    val hasAny: Boolean
        get() = !(
            mood == null && !sore && !stressed && reportedStressPct == null && !sickSigns &&
                !lowDrive && !painOrInjury && !sleepDisruption && !lifeStress &&
                !underFueled && !hydrationRisk && !lateCaffeine && !alcohol &&
                !stimulantOrAlcohol && !mealTimingRisk && !travelContext &&
                !hardWorkoutContext && morningCheckIn == null &&
                reaction?.todayMedianMs == null && recentWorkoutResponse == null &&
                reflection.isNullOrBlank() && lifestyleEvents.isEmpty() &&
                transformationExecution == null
            )

    companion object {
        // Built from all defaults, so its hasAny is false. Because this is a data class, any
        // context holding only default values is equal to it.
        val EMPTY: QuickDailyContext = QuickDailyContext()
    }
}
