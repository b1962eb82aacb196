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

    enum class UnitSystem { METRIC, IMPERIAL }

    enum class DailyActivity { MOSTLY_SEATED, LIGHTLY_ACTIVE, ACTIVE, VERY_ACTIVE }
    enum class OccupationLoad { SEDENTARY, MIXED, PHYSICAL, VERY_PHYSICAL }
    enum class StressLevel { LOW, MODERATE, HIGH }

    enum class Experience { NEW, BEGINNER, RETURNING, INTERMEDIATE, EXPERIENCED }
    enum class Consistency { NONE, OCCASIONAL, ONE_TO_TWO_DAYS, THREE_PLUS_DAYS }
    enum class TrainingStyle { STRENGTH, CIRCUIT, CARDIO, MIXED }
    enum class CoachingStyle { CONCISE, SUPPORTIVE, DIRECT, DETAILED }
    enum class TrainingLocation { HOME, GYM, BOTH }

    data class OnboardingDraft(
        val schemaVersion: Int,
        val consentAccepted: Boolean = false,
        val privacyAccepted: Boolean = false,
        val safety: SafetyScreening = SafetyScreening(),
        val primaryGoal: Goal? = null,
        val secondaryGoals: Set<Goal> = emptySet(),
        val ageYears: Int? = null,
        val heightCm: Double? = null,
        val weightKg: Double? = null,
        val calculationSex: String? = null,
        val dailyActivity: DailyActivity? = null,
        val occupationLoad: OccupationLoad? = null,
        val typicalSleepHours: Double? = null,
        val currentStress: StressLevel? = null,
        val experience: Experience? = null,
        val recentConsistency: Consistency? = null,
        val equipment: Set<Equipment> = emptySet(),
        val customEquipment: Set<String> = emptySet(),
        val availableDays: Set<DayOfWeek> = emptySet(),
        val sessionMinutes: Int? = null,
        val preferredTime: WorkoutTime? = null,
        val otherActivities: Set<String> = emptySet(),
        val limitations: List<Limitation> = emptyList(),
        val location: TrainingLocation? = null,
        val style: TrainingStyle? = null,
        val enjoyedExercises: Set<String> = emptySet(),
        val dislikedExercises: Set<String> = emptySet(),
        val quietRequired: Boolean = false,
        val floorExercisesAllowed: Boolean = true,
        val coachingStyle: CoachingStyle? = null,
        val units: UnitSystem? = null,
        val baseline: BaselineAssessment? = null,
        val nutrition: NutritionPreferences = NutritionPreferences(),
        val cloudLearningEnabled: Boolean = false,
    )

    interface PhotoAnalysisProvider {
        suspend fun compare(localPhotoIds: List<String>): PhotoObservation
    }

    data class PhotoObservation(
        val comparable: Boolean,
        val neutralObservations: List<String>,
        val confidence: String,
    )

    object PlanRevisionEngine {
        // Applies only confirmed plan-level reductions; all other decisions are handed back for review.
        fun revise(
            current: WorkoutPlan,
            decisions: List<ProgressionDecision>,
        ): PlanRevisionResult {
            // A plan whose safety decision forbids unrestricted revision is never modified; every
            // decision is returned unapplied for review.
            if (!current.safetyDecision.unrestrictedPlanAllowed) {
                return PlanRevisionResult(
                    null,
                    emptyList(),
                    decisions,
                    "The current safety decision does not allow an unrestricted plan revision.",
                )
            }
            // Keeps only the first decision per action, so two REDUCE_VOLUME decisions still
            // remove just one set per exercise; later reasons for the same action are dropped from
            // warnings.
            val unique = decisions.distinctBy { it.action }
            // Any pause-and-substitute decision blocks the whole revision, even if confirmed
            // reductions are also present.
            if (unique.any { it.action == ProgressionAction.PAUSE_AND_SUBSTITUTE }) {
                return PlanRevisionResult(
                    plan = null,
                    autoApplied = emptyList(),
                    requiresConfirmation = unique,
                    message =
                        "Pain requires movement-specific review; Alvovel will not rewrite the full plan automatically.",
                )
            }
            // Only decisions flagged requiresConfirmation with one of the three reduction actions
            // are applied here; everything else is passed back in requiresConfirmation.
            val confirmed = unique.filter {
                it.requiresConfirmation && it.action in setOf(
                    ProgressionAction.REDUCE_DIFFICULTY,
                    ProgressionAction.REDUCE_VOLUME,
                    ProgressionAction.SIMPLIFY_PLAN,
                )
            }
            if (confirmed.isEmpty()) {
                return PlanRevisionResult(
                    plan = null,
                    autoApplied = emptyList(),
                    requiresConfirmation = unique - confirmed.toSet(),
                    message = "No supported plan-level change is ready for confirmation.",
                )
            }

            // Steps run in a fixed order: simplify, then reduce volume, then reduce difficulty, so
            // their minute and RIR changes stack.
            var days = current.days
            if (confirmed.any { it.action == ProgressionAction.SIMPLIFY_PLAN }) {
                // Drops the last day unless only one remains, then keeps at most four exercises
                // per day. The nested bounds keep 3 or 4 when at least 3 exist, otherwise all of
                // them; with 2 exercises it keeps 2. Minutes fall by 10 with a floor of 20, so 25
                // becomes 20.
                days = days.dropLast(if (days.size > 1) 1 else 0).map { day ->
                    day.copy(
                        exercises = day.exercises.take(
                            4.coerceAtMost(day.exercises.size)
                                .coerceAtLeast(3.coerceAtMost(day.exercises.size)),
                        ),
                        estimatedMinutes = (day.estimatedMinutes - 10).coerceAtLeast(20),
                    )
                }
            }
            if (confirmed.any { it.action == ProgressionAction.REDUCE_VOLUME }) {
                days = days.map { day ->
                    day.copy(
                        exercises = day.exercises.map {
                            // Sets never drop below 1 and target RIR never exceeds 4; a 3-set, RIR
                            // 2 exercise becomes 2 sets at RIR 3.
                            it.copy(sets = (it.sets - 1).coerceAtLeast(1), targetRir = (it.targetRir + 1).coerceAtMost(4))
                        },
                        estimatedMinutes = (day.estimatedMinutes - 5).coerceAtLeast(20),
                    )
                }
            }
            if (confirmed.any { it.action == ProgressionAction.REDUCE_DIFFICULTY }) {
                days = days.map { day ->
                    day.copy(
                        exercises = day.exercises.map {
                            // Stacks with reduce volume: RIR 2 becomes 4 when both apply, capped
                            // at 4. The note replaces any existing exercise note.
                            it.copy(
                                targetRir = (it.targetRir + 1).coerceAtMost(4),
                                note = "Use a lighter load, easier variation, or shorter range while keeping comfortable technique.",
                            )
                        },
                    )
                }
            }
            // Reasons of decisions that were not applied are appended to the existing warnings,
            // with duplicates removed.
            val plan = current.copy(
                days = days,
                summary =
                    "Confirmed review adjustment: ${confirmed.joinToString(", ") { it.action.label() }}.",
                warnings = (current.warnings + (unique - confirmed.toSet()).map { it.reason }).distinct(),
            )
            return PlanRevisionResult(
                plan = plan,
                autoApplied = confirmed,
                requiresConfirmation = unique - confirmed.toSet(),
                message = "Confirmed review adjustment: ${confirmed.joinToString(", ") { it.action.label() }}.",
            )
        }
    }
}
