package app.alvovel.analytics

object TransformationDomain {

    enum class BodyArea { NECK, SHOULDER, ELBOW, WRIST_HAND, UPPER_BACK, LOWER_BACK, HIP, KNEE, ANKLE_FOOT, OTHER }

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

    interface ExerciseSelectionEngine {
        fun select(pattern: MovementPattern, profile: Profile): ExerciseDefinition?

        fun substitution(currentExerciseId: String, profile: Profile, painfulArea: BodyArea?): ExerciseDefinition?
    }

    /**
     * Order matters: select compares ordinals against minimumExperience, so a new level must go at
     * its rank.
     */
    enum class Experience { NEW, BEGINNER, RETURNING, INTERMEDIATE, EXPERIENCED }

    enum class MovementPattern { SQUAT, HINGE, HORIZONTAL_PUSH, HORIZONTAL_PULL, VERTICAL_PUSH, VERTICAL_PULL, CARRY, CORE, CARDIO }

    enum class ProgressionAction { HOLD, INCREASE_DIFFICULTY, REDUCE_DIFFICULTY, REDUCE_VOLUME, PAUSE_AND_SUBSTITUTE, SIMPLIFY_PLAN }

    /**
     * Decisions default to needing user confirmation unless an engine sets this to false.
     */
    data class ProgressionDecision(
        val action: ProgressionAction,
        val reason: String,
        val requiresConfirmation: Boolean = true,
    )

    interface ProgressionEngine {
        fun evaluate(input: ProgressionInput): ProgressionDecision
    }

    data class ProgressionInput(
        val exerciseId: String,
        val recentComparableSessions: List<ExercisePerformance>,
        val repeatedExcessiveSoreness: Boolean = false,
        val repeatedHighFatigue: Boolean = false,
        val adherencePct: Int? = null,
    )

    class RuleBasedExerciseSelectionEngine : ExerciseSelectionEngine {

        /**
         * Filters run in order; an empty result gives null. Ties on priority fall to the exercise
         * using more of the owned equipment, and sortedWith is stable, so catalog order breaks any
         * tie left.
         */
        override fun select(pattern: MovementPattern, profile: Profile): ExerciseDefinition? =
            catalog.asSequence()
                .filter { it.pattern == pattern }
                .filter { exercise -> equipmentAvailable(exercise, profile.equipment) }
                .filter { profile.experience.ordinal >= it.minimumExperience.ordinal }
                .filter { exercise -> profile.limitations.none { it.active && exercise.pattern in it.patterns } }
                .filter { exercise -> profile.limitations.none { it.active && it.area in exercise.stressedAreas } }
                .filterNot { it.name in profile.dislikedExercises }
                .sortedWith(
                    compareByDescending<ExerciseDefinition> { baselinePriority(it, profile) }
                        .thenByDescending { exercise -> exercise.equipment.count { it in profile.equipment } },
                )
                .firstOrNull()

        override fun substitution(currentExerciseId: String, profile: Profile, painfulArea: BodyArea?): ExerciseDefinition? {
            // An unknown id gives no substitute.
            val current = catalog.firstOrNull { it.id == currentExerciseId } ?: return null
            // Treat the painful area as an active limitation for this pattern and skip the current exercise
            val adjusted = profile.copy(
                limitations = profile.limitations + listOfNotNull(
                    painfulArea?.let { Limitation(it, setOf(current.pattern), active = true) },
                ),
                dislikedExercises = profile.dislikedExercises + current.name,
            )
            // The current exercise is excluded by name, so any catalog entry sharing that name is
            // skipped too.
            return select(current.pattern, adjusted)
        }

        private fun equipmentAvailable(exercise: ExerciseDefinition, available: Set<Equipment>): Boolean {
            // An exercise needing nothing, or listing NONE, passes whatever the profile owns.
            if (exercise.equipment.isEmpty() || Equipment.NONE in exercise.equipment) return true
            // Owning FULL_GYM satisfies every equipment need.
            if (Equipment.FULL_GYM in available) return true
            // One matching item is enough; the exercise need not have all its listed equipment
            // available.
            return exercise.equipment.any { it in available }
        }

        // Higher values rank an exercise earlier; no baseline or any reported pain gives no preference
        private fun baselinePriority(exercise: ExerciseDefinition, profile: Profile): Int {
            val baseline = profile.baseline ?: return 0
            // A missing pain score counts as 0, so only a reported score above 0 cancels all
            // preferences.
            if ((baseline.pain0To10 ?: 0) > 0) return 0
            // The null defaults are chosen so a missing measurement never lifts an advanced
            // variant. A missing sit-to-stand count gives chair_squat 1 and goblet_squat 0.
            return when (exercise.id) {
                "chair_squat" -> if ((baseline.sitToStandRepetitions ?: Int.MAX_VALUE) < 12) 4 else 1
                "supported_hinge" -> if ((baseline.hingeComfort0To10 ?: 10) < 7) 4 else 1
                "incline_pushup" -> when {
                    // Wall or incline push-ups rank this at 4 whatever the repetition count.
                    baseline.pushUpVariation in setOf("wall", "incline") -> 4
                    (baseline.pushUpRepetitions ?: Int.MAX_VALUE) < 8 -> 4
                    else -> 1
                }
                "standing_march" -> if ((baseline.coreHoldSeconds ?: Int.MAX_VALUE) < 20) 4 else 0
                "dead_bug" -> if ((baseline.coreHoldSeconds ?: 0) >= 20) 3 else 0
                "goblet_squat" ->
                    if ((baseline.sitToStandRepetitions ?: 0) >= 12 &&
                        profile.experience in setOf(Experience.INTERMEDIATE, Experience.EXPERIENCED)
                    ) 4 else 0
                "db_rdl" ->
                    if ((baseline.hingeComfort0To10 ?: 0) >= 8 &&
                        profile.experience in setOf(Experience.INTERMEDIATE, Experience.EXPERIENCED)
                    ) 4 else 0
                "db_press" ->
                    if (baseline.pushUpVariation == "floor" &&
                        (baseline.pushUpRepetitions ?: 0) >= 8 &&
                        profile.experience in setOf(Experience.INTERMEDIATE, Experience.EXPERIENCED)
                    ) 4 else 0
                else -> 0
            }
        }
    }
}
