package app.alvovel.analytics

import java.time.DayOfWeek

object TransformationDomain {

    enum class Goal {
        BUILD_MUSCLE,
        LOSE_BODY_FAT,
        BODY_RECOMPOSITION,
        IMPROVE_STRENGTH,
        IMPROVE_CARDIO_FITNESS,
        GENERAL_HEALTH_ENERGY,
        RETURN_AFTER_INACTIVITY,
    }
    /**
     * Declaration order sets each constant's ordinal and the result of compareTo, so inserting or
     * reordering constants changes any ordering or stored ordinal that relies on it.
     */
    enum class Experience {
        NEW,
        BEGINNER,
        RETURNING,
        INTERMEDIATE,
        EXPERIENCED,
    }
    /**
     * Constants run from least to most active, and reordering them changes their ordinals and
     * comparisons.
     */
    enum class DailyActivity {
        MOSTLY_SEATED,
        LIGHTLY_ACTIVE,
        ACTIVE,
        VERY_ACTIVE,
    }
    /**
     * Constants run from no recent training upward, and reordering them changes their ordinals and
     * comparisons.
     */
    enum class Consistency {
        NONE,
        OCCASIONAL,
        ONE_TO_TWO_DAYS,
        THREE_PLUS_DAYS,
    }
    enum class OccupationLoad { SEDENTARY, MIXED, PHYSICAL, VERY_PHYSICAL }
    enum class StressLevel { LOW, MODERATE, HIGH }

    enum class TrainingLocation { HOME, GYM, BOTH }
    enum class TrainingStyle { STRENGTH, CIRCUIT, CARDIO, MIXED }
    enum class WorkoutTime { MORNING, MIDDAY, EVENING, FLEXIBLE }
    enum class CoachingStyle { CONCISE, SUPPORTIVE, DIRECT, DETAILED }
    enum class UnitSystem { METRIC, IMPERIAL }

    enum class ProgressionAction {
        HOLD,
        INCREASE_DIFFICULTY,
        REDUCE_DIFFICULTY,
        REDUCE_VOLUME,
        PAUSE_AND_SUBSTITUTE,
        SIMPLIFY_PLAN,
    }

    /**
     * Holds a user's answers as one immutable data class, so changes come from copy() and equality
     * compares every field. calculationSex and baseline are the only nullable fields, and both
     * stay null when no value is given.
     */
    data class Profile(
        val id: String,
        val schemaVersion: Int,
        val revision: Int,
        val primaryGoal: Goal,
        val secondaryGoals: Set<Goal>,
        val ageYears: Int,
        val heightCm: Double,
        val weightKg: Double,
        val calculationSex: String?,
        val dailyActivity: DailyActivity,
        val occupationLoad: OccupationLoad,
        val typicalSleepHours: Double,
        val currentStress: StressLevel,
        val experience: Experience,
        val recentConsistency: Consistency,
        val equipment: Set<Equipment>,
        val customEquipment: Set<String>,
        val availableDays: Set<DayOfWeek>,
        val sessionMinutes: Int,
        val preferredTime: WorkoutTime,
        val otherActivities: Set<String>,
        val limitations: List<Limitation>,
        val location: TrainingLocation,
        val style: TrainingStyle,
        val enjoyedExercises: Set<String>,
        val dislikedExercises: Set<String>,
        val quietRequired: Boolean,
        val floorExercisesAllowed: Boolean,
        val coachingStyle: CoachingStyle,
        val units: UnitSystem,
        val baseline: BaselineAssessment?,
        val nutrition: NutritionPreferences,
    )
}
