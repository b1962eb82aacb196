package app.alvovel.analytics

import java.time.DayOfWeek
import java.time.LocalDate

// Nested screening, planning and workout types and their engine interfaces.
object TransformationDomain {
    /**
     * A null preferredDay leaves the day unpinned to a weekday.
     */
    data class WorkoutDay(
        val id: String,
        val title: String,
        val preferredDay: DayOfWeek?,
        val exercises: List<PlannedExercise>,
        val estimatedMinutes: Int
    )

    /**
     * The safety decision the plan was built under travels with the plan, so later checks can read
     * it without screening again.
     */
    data class WorkoutPlan(
        val structure: String,
        val days: List<WorkoutDay>,
        val reason: String,
        val safetyDecision: SafetyDecision,
        val warnings: List<String> = emptyList()
    )

    interface WorkoutRecommendationEngine {
        /**
         * Takes the safety decision as an input, so callers must screen first.
         */
        fun generate(profile: Profile, safety: SafetyDecision): WorkoutPlan
    }

    interface TransformationCheckInEngine {
        fun evaluate(input: CheckInInput): CheckInResult
    }

    /**
     * Every flag defaults to false, so a screening built without answers reads as no reported
     * risk. completedAt defaults to the current date in the system time zone, taken when the
     * object is built, not when it is evaluated.
     */
    data class SafetyScreening(
        val chestDiscomfortWithActivity: Boolean = false,
        val chestDiscomfortAtRestNow: Boolean = false,
        val unexplainedFaintingOrLossOfBalance: Boolean = false,
        val unusualBreathlessnessAtRestOrLightActivity: Boolean = false,
        val knownCardiacPulmonaryMetabolicCondition: Boolean = false,
        val clinicianAdvisedExerciseRestriction: Boolean = false,
        val recentSurgeryOrAcuteInjury: Boolean = false,
        val currentFeverOrAcuteIllness: Boolean = false,
        val pregnancyNeedsGuidance: Boolean = false,
        val otherReasonExerciseMayBeUnsafe: Boolean = false,
        val completedAt: LocalDate = LocalDate.now()
    )

    interface SafetyScreeningEngine {
        fun evaluate(screening: SafetyScreening): SafetyDecision
    }

    enum class StressLevel {
        LOW,
        MODERATE,
        HIGH
    }

    enum class TrainingLocation {
        HOME,
        GYM,
        BOTH
    }

    enum class TrainingStyle {
        STRENGTH,
        CIRCUIT,
        CARDIO,
        MIXED
    }

    enum class UnitSystem {
        METRIC,
        IMPERIAL
    }

    enum class WorkoutTime {
        MORNING,
        MIDDAY,
        EVENING,
        FLEXIBLE
    }
}
