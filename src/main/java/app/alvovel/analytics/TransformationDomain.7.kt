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
        RETURN_AFTER_INACTIVITY,
    }

    enum class Experience {
        NEW,
        BEGINNER,
        RETURNING,
        INTERMEDIATE,
        EXPERIENCED,
    }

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
        FULL_GYM,
        CARDIO_EQUIPMENT,
        CUSTOM,
    }

    enum class BodyArea {
        NECK,
        SHOULDER,
        ELBOW,
        WRIST_HAND,
        UPPER_BACK,
        LOWER_BACK,
        HIP,
        KNEE,
        ANKLE_FOOT,
        OTHER,
    }

    /**
     * Describes a body area to work around, with the movement patterns that hurt it.
     * currentlyPainful defaults to true, so a limitation built without it counts as an active one.
     */
    data class Limitation(
        val area: BodyArea,
        val painfulPatterns: Set<MovementPattern> = emptySet(),
        val note: String? = null,
        val currentlyPainful: Boolean = true,
    )

    enum class MovementPattern {
        SQUAT,
        HINGE,
        HORIZONTAL_PUSH,
        HORIZONTAL_PULL,
        VERTICAL_PUSH,
        VERTICAL_PULL,
        CARRY,
        CORE,
        CARDIO,
    }

    data class ExerciseDefinition(
        val id: String,
        val name: String,
        val pattern: MovementPattern,
        val targetMuscles: Set<String>,
        val equipment: Set<Equipment>,
        val floorExercise: Boolean = false,
        val noisy: Boolean = false,
        val instructions: String,
        val commonMistakes: List<String>,
        val substitutions: List<String>,
    )

    /**
     * Sets are stored as counts, so completed and prescribed can differ. rir is nullable because a
     * reps-in-reserve value may not have been recorded.
     */
    data class ExercisePerformance(
        val exerciseId: String,
        val completedSets: Int,
        val prescribedSets: Int,
        val minimumTargetReached: Boolean,
        val topOfRangeReached: Boolean,
        val rir: Int?,
        val painReported: Boolean,
        val techniqueConcern: Boolean,
    )

    /**
     * select must always return an exercise for the pattern, while substitution may return null
     * when it finds no replacement for the painful area.
     */
    interface ExerciseSelectionEngine {
        fun select(pattern: MovementPattern, profile: Profile): ExerciseDefinition

        fun substitution(
            currentExerciseId: String,
            profile: Profile,
            painfulArea: BodyArea,
        ): ExerciseDefinition?
    }

    /**
     * The snapshot for one day is a map of named readings with Double values.
     */
    interface HealthDataProvider {
        suspend fun snapshot(day: LocalDate): Map<String, Double>
    }
}
