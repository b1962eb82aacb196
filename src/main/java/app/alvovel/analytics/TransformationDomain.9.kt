package app.alvovel.analytics

import java.time.DayOfWeek

// Domain types for onboarding answers and nutrition targets.
object TransformationDomain {
    enum class Goal {
        BUILD_MUSCLE, LOSE_BODY_FAT, BODY_RECOMPOSITION, IMPROVE_STRENGTH,
        IMPROVE_CARDIO_FITNESS, GENERAL_HEALTH_ENERGY, RETURN_AFTER_INACTIVITY
    }

    /**
     * Storing these by name keeps saved drafts readable when entries are reordered, but renaming
     * an entry breaks them.
     */
    enum class Experience { NEW, BEGINNER, RETURNING, INTERMEDIATE, EXPERIENCED }
    enum class Consistency { NONE, OCCASIONAL, ONE_TO_TWO_DAYS, THREE_PLUS_DAYS }
    /**
     * CUSTOM stands for items named in customEquipment rather than for one fixed kind of
     * equipment.
     */
    enum class Equipment {
        NONE, MAT, RESISTANCE_BANDS, ADJUSTABLE_DUMBBELLS, FIXED_DUMBBELLS, BENCH,
        BARBELL, SQUAT_RACK, PULL_UP_BAR, CABLE_MACHINE, FULL_GYM, CARDIO_EQUIPMENT, CUSTOM
    }
    enum class WorkoutTime { MORNING, MIDDAY, EVENING, FLEXIBLE }
    enum class TrainingLocation { HOME, GYM, BOTH }
    enum class TrainingStyle { STRENGTH, CIRCUIT, CARDIO, MIXED }
    enum class CoachingStyle { CONCISE, SUPPORTIVE, DIRECT, DETAILED }
    enum class UnitSystem { METRIC, IMPERIAL }
    enum class DailyActivity { MOSTLY_SEATED, LIGHTLY_ACTIVE, ACTIVE, VERY_ACTIVE }
    enum class OccupationLoad { SEDENTARY, MIXED, PHYSICAL, VERY_PHYSICAL }
    enum class StressLevel { LOW, MODERATE, HIGH }

    /**
     * Each range is nullable so that a target can be left out when it cannot be estimated, with
     * confidence and explanation saying why.
     */
    data class NutritionTargets(
        val maintenanceRangeKcal: IntRange?, val startingCalorieRangeKcal: IntRange?,
        val proteinRangeG: IntRange?, val carbohydrateGuidanceG: IntRange?, val fatGuidanceG: IntRange?,
        val confidence: NutritionConfidence, val explanation: String, val safetyFlags: List<String>
    )
    /**
     * UNAVAILABLE pairs with null ranges, STARTING_ESTIMATE with figures from the onboarding
     * answers, and TREND_CALIBRATED with figures that follow logged trends.
     */
    enum class NutritionConfidence { UNAVAILABLE, STARTING_ESTIMATE, TREND_CALIBRATED }

    /**
     * Every field has a default, so a draft can be built before any answer is given and filled in
     * step by step; null means the question is still unanswered.
     */
    data class OnboardingDraft(
        val schemaVersion: Int = 2, val consentAccepted: Boolean = false,
        val privacyAccepted: Boolean = false, val safety: SafetyScreening = SafetyScreening(),
        val primaryGoal: Goal? = null, val secondaryGoals: Set<Goal> = emptySet(), val ageYears: Int? = null,
        val heightCm: Double? = null, val weightKg: Double? = null, val calculationSex: String? = null,
        val dailyActivity: DailyActivity? = null, val occupationLoad: OccupationLoad? = null,
        val typicalSleepHours: Double? = null, val currentStress: StressLevel? = null,
        val experience: Experience? = null, val recentConsistency: Consistency? = null,
        val equipment: Set<Equipment> = emptySet(), val customEquipment: Set<String> = emptySet(),
        val availableDays: Set<DayOfWeek> = emptySet(),
        val sessionMinutes: Int? = null, val preferredTime: WorkoutTime? = null,
        val otherActivities: Set<String> = emptySet(), val limitations: List<Limitation> = emptyList(),
        val location: TrainingLocation? = null, val style: TrainingStyle? = null,
        val enjoyedExercises: Set<String> = emptySet(), val dislikedExercises: Set<String> = emptySet(),
        val quietRequired: Boolean = false, val floorExercisesAllowed: Boolean = true,
        val coachingStyle: CoachingStyle? = null, val units: UnitSystem? = null,
        val baseline: BaselineAssessment? = null, val nutrition: NutritionPreferences = NutritionPreferences(),
        val cloudLearningEnabled: Boolean = false
    )

}
