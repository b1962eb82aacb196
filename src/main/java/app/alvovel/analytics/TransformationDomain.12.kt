package app.alvovel.analytics

import java.time.DayOfWeek

object TransformationDomain {

    enum class CoachingStyle { CONCISE, SUPPORTIVE, DIRECT, DETAILED }

    enum class Consistency { NONE, OCCASIONAL, ONE_TO_TWO_DAYS, THREE_PLUS_DAYS }

    enum class DailyActivity { MOSTLY_SEATED, LIGHTLY_ACTIVE, ACTIVE, VERY_ACTIVE }

    enum class Equipment {
        NONE,
        MAT,
        RESISTANCE_BANDS,
        ADJUSTABLE_DUMBBELLS,
        FIXED_DUMBBELLS,
        BENCH,
        BARBELL,
        SQUAT_RACK,
        PULL_UP_BAR,
        CABLE_MACHINE,
        /**
         * FULL_GYM sits beside the individual items rather than replacing them, so a set may hold
         * it together with BARBELL or BENCH.
         */
        FULL_GYM,
        CARDIO_EQUIPMENT,
        /**
         * CUSTOM only marks that free-text items exist; their names live in
         * Profile.customEquipment.
         */
        CUSTOM,
    }

    enum class Experience { NEW, BEGINNER, RETURNING, INTERMEDIATE, EXPERIENCED }

    enum class Goal {
        BUILD_MUSCLE,
        LOSE_BODY_FAT,
        BODY_RECOMPOSITION,
        IMPROVE_STRENGTH,
        IMPROVE_CARDIO_FITNESS,
        GENERAL_HEALTH_ENERGY,
        RETURN_AFTER_INACTIVITY,
    }

    enum class OccupationLoad { SEDENTARY, MIXED, PHYSICAL, VERY_PHYSICAL }

    enum class StressLevel { LOW, MODERATE, HIGH }

    enum class TrainingLocation { HOME, GYM, BOTH }

    enum class TrainingStyle { STRENGTH, CIRCUIT, CARDIO, MIXED }

    enum class UnitSystem { METRIC, IMPERIAL }

    enum class WorkoutTime { MORNING, MIDDAY, EVENING, FLEXIBLE }

    /**
     * revisedPlan is nullable, so a result can report applied and withheld decisions and a reason
     * without producing a new plan.
     */
    data class PlanRevisionResult(
        val revisedPlan: WorkoutPlan?,
        val applied: List<ProgressionDecision>,
        val withheld: List<ProgressionDecision>,
        val reason: String,
    )

    /**
     * A planned exercise may carry a repetition range, a duration in seconds, or both, since both
     * are nullable and nothing here forces exactly one.
     */
    data class PlannedExercise(
        val definition: ExerciseDefinition,
        val sets: Int,
        val repetitionRange: IntRange?,
        val durationSeconds: Int?,
        val restSeconds: Int,
        val targetRir: Int,
        val startingDifficulty: String,
        val progressionCondition: String,
        val regressionCondition: String,
    )

    /**
     * Every field is fixed at construction; a changed profile is a new instance, and the defaults
     * id "active", schemaVersion 2 and revision 1 apply whenever a caller omits them. It is a
     * plain class, not a data class, so equality is by identity and there is no copy().
     */
    class Profile(
        val id: String = "active",
        val schemaVersion: Int = 2,
        val revision: Int = 1,
        val primaryGoal: Goal,
        val secondaryGoals: Set<Goal> = emptySet(),
        val ageYears: Int,
        val heightCm: Double,
        val weightKg: Double,
        val calculationSex: String? = null,
        val dailyActivity: DailyActivity,
        val occupationLoad: OccupationLoad,
        val typicalSleepHours: Double,
        val currentStress: StressLevel,
        val experience: Experience,
        val recentConsistency: Consistency,
        val equipment: Set<Equipment>,
        val customEquipment: Set<String> = emptySet(),
        val availableDays: Set<DayOfWeek>,
        val sessionMinutes: Int,
        val preferredTime: WorkoutTime,
        val otherActivities: Set<String> = emptySet(),
        val limitations: List<Limitation> = emptyList(),
        val location: TrainingLocation,
        val style: TrainingStyle,
        val enjoyedExercises: Set<String> = emptySet(),
        val dislikedExercises: Set<String> = emptySet(),
        val quietRequired: Boolean = false,
        val floorExercisesAllowed: Boolean = true,
        val coachingStyle: CoachingStyle = CoachingStyle.SUPPORTIVE,
        val units: UnitSystem = UnitSystem.METRIC,
        val baseline: BaselineAssessment? = null,
        val nutrition: NutritionPreferences = NutritionPreferences(),
    )
}
