package app.alvovel.analytics

import java.time.LocalDate

class TransformationDomain {
    /**
     * Only profile, currentPlan and progression must be supplied; every other field defaults to
     * empty or null, so a missing signal reads as absent rather than as zero.
     */
    data class CoachAIInput(
        val profile: Profile,
        val currentPlan: WorkoutPlan?,
        val progression: List<ProgressionDecision>,
        val recentWorkouts: List<CoachWorkoutFact> = emptyList(),
        val nutritionTotals: List<CoachNutritionFact> = emptyList(),
        val adherencePct: Int? = null,
        val recoveryScore: Int? = null,
        val painFlags: List<String> = emptyList(),
        val measurements: List<BodyMeasurement> = emptyList(),
        val photoObservation: PhotoObservation? = null,
        val measuredFacts: Map<String, String> = emptyMap(),
    )

    /**
     * explain is a suspend function, so callers must invoke it from a coroutine.
     */
    interface CoachAIProvider {
        suspend fun explain(input: CoachAIInput): CoachAIResult
    }

    data class CoachAIResult(
        val headline: String,
        val message: String,
        val focus: String,
        val actions: List<String>,
        val encouragement: String,
        val safetyFlags: List<String>,
        val suggestedChanges: List<ProgressionDecision>,
        val confidence: String,
    )

    /**
     * Calories and protein are nullable, so an unlogged day stays distinct from a logged zero;
     * target ranges may also be null when none was set.
     */
    data class CoachNutritionFact(
        val day: LocalDate,
        val caloriesKcal: Double?,
        val proteinG: Double?,
        val calorieTargetRange: IntRange?,
        val proteinTargetRange: IntRange?,
    )

}
