package app.alvovel.analytics

import java.time.LocalDate

object TransformationDomain {

    enum class Goal {
        BUILD_MUSCLE,
        LOSE_BODY_FAT,
        BODY_RECOMPOSITION,
        IMPROVE_STRENGTH,
        IMPROVE_CARDIO_FITNESS,
        GENERAL_HEALTH_ENERGY,
        RETURN_AFTER_INACTIVITY
    }

    enum class DailyActivity { MOSTLY_SEATED, LIGHTLY_ACTIVE, ACTIVE, VERY_ACTIVE }

    enum class OccupationLoad { SEDENTARY, MIXED, PHYSICAL, VERY_PHYSICAL }

    enum class MovementPattern {
        SQUAT,
        HINGE,
        HORIZONTAL_PUSH,
        HORIZONTAL_PULL,
        VERTICAL_PUSH,
        VERTICAL_PULL,
        CARRY,
        CORE,
        CARDIO
    }

    enum class ProgressionAction {
        HOLD,
        INCREASE_DIFFICULTY,
        REDUCE_DIFFICULTY,
        REDUCE_VOLUME,
        PAUSE_AND_SUBSTITUTE,
        SIMPLIFY_PLAN
    }

    enum class MeasurementConfidence { NONE, SINGLE, EARLY, COMPARABLE }

    enum class NutritionConfidence { UNAVAILABLE, STARTING_ESTIMATE, TREND_CALIBRATED }

    data class NutritionInput(
        val ageYears: Int,
        val weightKg: Double,
        val heightCm: Double,
        val calculationSex: String?,
        val activity: DailyActivity,
        val occupationLoad: OccupationLoad,
        val goal: Goal,
        val observedMaintenanceKcal: Double? = null,
        val observedDays: Int = 0
    )

    data class NutritionPreferences(
        val dietaryPattern: String? = null,
        val allergies: Set<String> = emptySet(),
        val restrictions: Set<String> = emptySet(),
        val mealsPerDay: Int? = null,
        val calorieTrackingWanted: Boolean = false
    )

    fun interface NutritionTargetCalculator {
        fun calculate(input: NutritionInput): NutritionTargets
    }

    interface HealthDataProvider {
        suspend fun snapshot(day: LocalDate): Map<String, Double>
    }

    class NoHealthDataProvider : HealthDataProvider {
        /**
         * An empty map stands for "no health data" on every day, so consumers must treat missing
         * keys as absent rather than zero.
         */
        override suspend fun snapshot(day: LocalDate) = emptyMap<String, Double>()
    }

    interface PhotoAnalysisProvider { suspend fun compare(localPhotoIds: List<String>): PhotoObservation }
    class NoPhotoAnalysisProvider : PhotoAnalysisProvider {
        /**
         * The fallback reports analysis as unavailable rather than failing, so callers can always
         * proceed without photos.
         */
        override suspend fun compare(localPhotoIds: List<String>) = PhotoObservation(false, listOf("Photo analysis is not enabled. Photos remain local and are never required for progression."), "unavailable")
    }

    interface BarcodeFoodProvider { suspend fun resolve(barcode: String): BarcodeFood? }
    class NoBarcodeFoodProvider : BarcodeFoodProvider {
        /**
         * Returning null means the barcode could not be resolved; callers must handle that as the
         * normal case when no provider is configured.
         */
        override suspend fun resolve(barcode: String): BarcodeFood? = null
    }

    interface CoachAIProvider { suspend fun explain(input: CoachAIInput): CoachAIResult }

    class LocalCoachAIProvider : CoachAIProvider {
        override suspend fun explain(input: CoachAIInput): CoachAIResult {
            // Only the first progression entry drives the headline, explanation and recommended
            // actions; later entries appear solely in referencedEvidence.
            val decision = input.progression.firstOrNull()
            // Turns the action name into sentence case, e.g. REDUCE_VOLUME becomes "Reduce
            // volume"; with no decision the headline falls back to keeping the current plan.
            val headline = decision?.action?.name?.replace('_', ' ')?.lowercase()?.replaceFirstChar { it.uppercase() } ?: "Keep the current plan"
            return CoachAIResult(
                headline = headline,
                explanation = decision?.reason ?: "Alvovel does not have enough repeatable evidence to change your plan.",
                todayPlan = input.currentPlan?.structure ?: "Build a safe starting plan",
                recommendedActions = decision?.let { listOf(it.reason) } ?: listOf("Complete the next planned session and record its response."),
                encouragement = "Consistency creates the evidence needed for useful personalization.",
                safetyNotes = input.currentPlan?.safetyDecision?.takeIf { !it.unrestrictedPlanAllowed }?.reasons ?: emptyList(),
                referencedEvidence = input.progression,
                confidenceDisclosure = if (input.progression.isEmpty()) "limited" else "rule-grounded"
            )
        }
    }
}
