package app.alvovel.analytics

class TransformationDomain {

    enum class SafetyDisposition {
        CLEARED_FOR_CONSERVATIVE_START,
        PROFESSIONAL_GUIDANCE_REQUIRED,
        DO_NOT_START_NOW
    }

    enum class ProgressionAction {
        HOLD,
        INCREASE_DIFFICULTY,
        REDUCE_DIFFICULTY,
        REDUCE_VOLUME,
        PAUSE_AND_SUBSTITUTE,
        SIMPLIFY_PLAN
    }

    fun interface SafetyScreeningEngine {
        fun evaluate(screening: SafetyScreening): SafetyDecision
    }

    fun interface ProgressionEngine {
        fun evaluate(input: ProgressionInput): ProgressionDecision
    }

    class DeterministicSafetyScreeningEngine : SafetyScreeningEngine {
        override fun evaluate(screening: SafetyScreening): SafetyDecision {
            val doNotStart = buildList {
                if (screening.chestDiscomfortAtRestNow) add("Current chest discomfort was reported.")
                if (screening.currentFeverOrAcuteIllness) add("A current fever or acute illness was reported.")
            }
            // Acute findings are checked before the professional-guidance list. When any of them
            // is present, only the do-not-start flags are reported, even if guidance items also
            // apply.
            if (doNotStart.isNotEmpty()) {
                return SafetyDecision(
                    disposition = SafetyDisposition.DO_NOT_START_NOW,
                    canGenerateUnrestrictedPlan = false,
                    blockingFlags = doNotStart,
                    userFacingGuidance = "Do not start this exercise plan now. Alvovel cannot assess the cause; seek appropriate medical guidance, and use urgent services for severe or worsening symptoms."
                )
            }

            val professionalGuidance = buildList {
                if (screening.chestDiscomfortWithActivity) add("Chest discomfort with activity was reported.")
                if (screening.unexplainedFaintingOrLossOfBalance) add("Unexplained fainting or loss of balance was reported.")
                if (screening.unusualBreathlessnessAtRestOrLightActivity) add("Unusual breathlessness with little activity was reported.")
                if (screening.knownCardiacPulmonaryMetabolicCondition) add("A relevant diagnosed condition was reported.")
                if (screening.clinicianAdvisedExerciseRestriction) add("A professional exercise restriction was reported.")
                if (screening.recentSurgeryOrAcuteInjury) add("Recent surgery or an acute injury was reported.")
                if (screening.pregnancyNeedsGuidance) add("Pregnancy-specific exercise guidance was requested.")
                if (screening.otherReasonExerciseMayBeUnsafe) add("Another safety concern was reported.")
            }
            if (professionalGuidance.isNotEmpty()) {
                return SafetyDecision(
                    disposition = SafetyDisposition.PROFESSIONAL_GUIDANCE_REQUIRED,
                    canGenerateUnrestrictedPlan = false,
                    blockingFlags = professionalGuidance,
                    userFacingGuidance = "Alvovel will not generate an unrestricted program from these answers. Get guidance from an appropriately qualified professional, then return to update the screening."
                )
            }

            // The cleared result still carries one blocking flag, so callers cannot treat a
            // non-empty blockingFlags list as meaning blocked.
            return SafetyDecision(
                disposition = SafetyDisposition.CLEARED_FOR_CONSERVATIVE_START,
                canGenerateUnrestrictedPlan = true,
                blockingFlags = listOf("No screening answer currently requires a professional-guidance gate."),
                userFacingGuidance = "You can begin with a conservative starting plan. Stop for pain, faintness, chest discomfort, or unusual breathlessness."
            )
        }
    }

    class DeterministicProgressionEngine : ProgressionEngine {
        override fun evaluate(input: ProgressionInput): ProgressionDecision {
            // Only the last three comparable sessions are read, so pain or a technique concern
            // reported earlier than that no longer blocks progression.
            val recent = input.recentComparableSessions.takeLast(3)
            // The checks run in priority order, and the first match returns. Pain comes before
            // technique, technique before soreness or fatigue, that before adherence, and
            // adherence before any increase. For example, a session with both pain and
            // top-of-range work pauses the exercise.
            if (recent.any { it.painReported }) {
                return ProgressionDecision(
                    ProgressionAction.PAUSE_AND_SUBSTITUTE,
                    "Pain was reported for this movement. Automatic progression is paused; use a comfortable predefined substitution or seek appropriate guidance."
                )
            }
            if (recent.any { it.techniqueConcern }) {
                return ProgressionDecision(
                    ProgressionAction.REDUCE_DIFFICULTY,
                    "Technique concern was reported. Reduce load or variation difficulty before adding work."
                )
            }
            if (input.repeatedExcessiveSoreness || input.repeatedHighFatigue) {
                return ProgressionDecision(
                    ProgressionAction.REDUCE_VOLUME,
                    "Repeated soreness or fatigue supports reducing volume before intensity."
                )
            }
            val adherence = input.adherencePct
            // A null adherencePct skips this check instead of counting as zero. For example, 59
            // simplifies the plan, while 60 falls through to the later checks.
            if (adherence != null && adherence < 60) {
                return ProgressionDecision(
                    ProgressionAction.SIMPLIFY_PLAN,
                    "Fewer than 60% of planned sessions were completed. Shorten or simplify the plan before adding complexity."
                )
            }

            val lastTwo = recent.takeLast(2)
            // Both of the last two comparable sessions must meet every condition here. A missing
            // rir counts as 0, so a session without a recorded rir never qualifies for an
            // increase.
            if (lastTwo.size == 2 && lastTwo.all {
                    it.completedSets >= it.prescribedSets && it.topOfRangeReached && (it.rir ?: 0) >= 1
                }
            ) {
                return ProgressionDecision(
                    ProgressionAction.INCREASE_DIFFICULTY,
                    "The top of the prescribed range was completed with controlled effort in two comparable sessions."
                )
            }
            // This is reached only when the increase check failed. Missing the minimum in both
            // sessions lowers difficulty; missing it in just one leads to HOLD.
            if (lastTwo.size == 2 && lastTwo.none { it.minimumTargetReached }) {
                return ProgressionDecision(
                    ProgressionAction.REDUCE_DIFFICULTY,
                    "The minimum target was missed in two comparable sessions. Reduce load, repetitions, or variation difficulty."
                )
            }
            // HOLD is the only decision built here with automaticallyApplicable set to false. It
            // covers fewer than two recent sessions and any mixed results.
            return ProgressionDecision(
                ProgressionAction.HOLD,
                "There is not enough repeatable evidence to change this exercise yet.",
                automaticallyApplicable = false
            )
        }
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
        CUSTOM
    }

    object EquipmentPlanRegenerator {
        data class Result(
            val plan: WorkoutPlan,
            val preservedExercises: Int,
            val replacedExercises: Int
        )

        fun merge(
            previousProfile: Profile,
            updatedProfile: Profile,
            previousPlan: WorkoutPlan,
            regeneratedPlan: WorkoutPlan
        ): Result {
            // Anything besides revision and equipment differing means the whole plan is taken as regenerated.
            val anchorChanged = previousProfile.copy(
                revision = updatedProfile.revision,
                equipment = updatedProfile.equipment,
                customEquipment = updatedProfile.customEquipment
            ) != updatedProfile
            if (anchorChanged) {
                // When the anchor changed, every regenerated exercise is counted as replaced and
                // no note is added to the warnings.
                return Result(regeneratedPlan, 0, regeneratedPlan.days.sumOf { it.exercises.size })
            }

            var preservedCount = 0
            var replacedCount = 0
            /**
             * Each regenerated day is matched to a previous day by preferredDay first and by
             * position second. A day added beyond the old plan's length has no previous day, so
             * all of its exercises count as replaced.
             */
            val updatedDays = regeneratedPlan.days.mapIndexed { index, regeneratedDay ->
                val previousDay = previousPlan.days
                    .firstOrNull { it.preferredDay == regeneratedDay.preferredDay }
                    ?: previousPlan.days.getOrNull(index)
                regeneratedDay.copy(
                    exercises = regeneratedDay.exercises.map { regeneratedExercise ->
                        val preservedExercise = previousDay?.exercises?.firstOrNull { previousExercise ->
                            previousExercise.definition.pattern == regeneratedExercise.definition.pattern &&
                                isAvailable(previousExercise.definition, updatedProfile)
                        }
                        if (preservedExercise != null) {
                            preservedCount++
                            preservedExercise
                        } else {
                            replacedCount++
                            regeneratedExercise
                        }
                    }
                )
            }

            val note = when {
                // When both counts are zero, which happens for a plan with no exercises, this
                // first branch is chosen.
                replacedCount == 0 -> "Equipment changed; every existing exercise remains compatible, so prescriptions were preserved."
                preservedCount == 0 -> "Equipment changed; all affected exercise selections were regenerated."
                else -> "Equipment changed; $preservedCount compatible exercise prescriptions were preserved and $replacedCount affected selections were regenerated."
            }
            return Result(
                plan = regeneratedPlan.copy(
                    days = updatedDays,
                    warnings = (regeneratedPlan.warnings + note).distinct()
                ),
                preservedExercises = preservedCount,
                replacedExercises = replacedCount
            )
        }

        private fun isAvailable(exercise: ExerciseDefinition, profile: Profile): Boolean {
            // An exercise with no equipment, with NONE listed, or for a profile with FULL_GYM is
            // treated as available. Otherwise any one listed item being owned is enough.
            val equipmentAvailable = exercise.equipment.isEmpty() ||
                Equipment.NONE in exercise.equipment ||
                Equipment.FULL_GYM in profile.equipment ||
                exercise.equipment.any { it in profile.equipment }
            // Each profile restriction can exclude an exercise on its own terms. Disliked names
            // are compared without regard to case. A limitation excludes an exercise only while it
            // is marked currentlyPainful.
            return equipmentAvailable &&
                (!exercise.floorExercise || profile.floorExercisesAllowed) &&
                (!exercise.noisy || !profile.quietRequired) &&
                profile.dislikedExercises.none { it.equals(exercise.name, ignoreCase = true) } &&
                profile.limitations.none { it.currentlyPainful && it.painfulPatterns.contains(exercise.pattern) }
        }
    }
}
