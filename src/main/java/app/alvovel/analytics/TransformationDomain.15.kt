package app.alvovel.analytics

import java.time.DayOfWeek
import kotlin.math.roundToInt

class TransformationDomain {

    enum class Goal {
        BUILD_MUSCLE,
        LOSE_BODY_FAT,
        BODY_RECOMPOSITION,
        IMPROVE_STRENGTH,
        IMPROVE_CARDIO_FITNESS,
        GENERAL_HEALTH_ENERGY,
        RETURN_AFTER_INACTIVITY
    }

    enum class Experience { NEW, BEGINNER, RETURNING, INTERMEDIATE, EXPERIENCED }
    enum class Consistency { NONE, OCCASIONAL, ONE_TO_TWO_DAYS, THREE_PLUS_DAYS }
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

    enum class SafetyDisposition {
        CLEARED_FOR_CONSERVATIVE_START,
        PROFESSIONAL_GUIDANCE_REQUIRED,
        DO_NOT_START_NOW
    }

    data class SafetyDecision(
        val disposition: SafetyDisposition,
        val unrestrictedPlanAllowed: Boolean,
        val reasons: List<String>,
        val message: String
    )

    interface ExerciseSelectionEngine {
        fun select(pattern: MovementPattern, profile: Profile): ExerciseDefinition?

        fun substitution(currentExerciseId: String, profile: Profile, painfulArea: BodyArea): ExerciseDefinition?
    }

    fun interface WorkoutRecommendationEngine {
        fun generate(profile: Profile, safety: SafetyDecision): WorkoutPlan?
    }

    class RuleBasedWorkoutRecommendationEngine(
        private val selector: ExerciseSelectionEngine = RuleBasedExerciseSelectionEngine()
    ) : WorkoutRecommendationEngine {
        override fun generate(profile: Profile, safety: SafetyDecision): WorkoutPlan? {
            // No plan is built unless safety allows an unrestricted plan. Ages outside 18..100 or
            // an empty day set also return null.
            if (!safety.unrestrictedPlanAllowed) return null
            if (profile.ageYears !in 18..100 || profile.availableDays.isEmpty()) return null
            // Only the number of available days matters here, held to 1..5. With more than five
            // days, the extra days are left unused by spacedDays.
            val availableSessions = profile.availableDays.size.coerceIn(1, 5)
            val weeklySessions = when (profile.experience) {
                Experience.NEW, Experience.BEGINNER, Experience.RETURNING ->
                    availableSessions.coerceAtMost(3)
                Experience.INTERMEDIATE, Experience.EXPERIENCED -> availableSessions
            }
            // This cap comes after the experience cap, so cardio and return goals never get more
            // than two sessions, whatever the experience.
            val cappedSessions = if (
                profile.primaryGoal == Goal.IMPROVE_CARDIO_FITNESS ||
                profile.primaryGoal == Goal.RETURN_AFTER_INACTIVITY
            ) weeklySessions.coerceAtMost(2) else weeklySessions
            val dayTitles = when (profile.primaryGoal) {
                Goal.IMPROVE_CARDIO_FITNESS ->
                    List(cappedSessions) { index -> "Strength support ${'A' + index}" }
                Goal.RETURN_AFTER_INACTIVITY ->
                    List(cappedSessions) { index -> "Re-entry ${'A' + index}" }
                else -> when (cappedSessions) {
                    1 -> listOf("Full body")
                    2 -> listOf("Full body A", "Full body B")
                    3 -> listOf("Full body A", "Full body B", "Full body C")
                    4 -> listOf("Upper A", "Lower A", "Upper B", "Lower B")
                    else -> listOf("Upper A", "Lower A", "Full body", "Upper B", "Lower B")
                }
            }
            // orderedDays can be shorter than dayTitles, so later days get a null preferredDay
            // through getOrNull rather than failing.
            val orderedDays = profile.availableDays.spacedDays(cappedSessions)
            // If a split day has fewer than three exercises, it is rebuilt once as a full-body day
            // with the same index. If that also fails, the day is dropped, so plannedDays can be
            // shorter than dayTitles.
            val plannedDays = dayTitles.mapIndexedNotNull { index, title ->
                buildDay(index, title, orderedDays.getOrNull(index), profile)
                    ?: buildDay(index, "Full body ${'A' + index}", orderedDays.getOrNull(index), profile)
            }
            if (plannedDays.isEmpty()) return null
            // This conservative flag ignores recentConsistency. buildDay also checks consistency,
            // so set and rep choices can be conservative even when the goal wording is not.
            val conservative = profile.experience in setOf(
                Experience.NEW, Experience.BEGINNER, Experience.RETURNING
            ) || profile.occupationLoad in setOf(
                OccupationLoad.PHYSICAL, OccupationLoad.VERY_PHYSICAL
            )
            val notes = buildList {
                if (plannedDays.size < dayTitles.size) {
                    add("Some sessions could not be built from the available equipment and limitations.")
                }
                // zip pairs by position, so after a dropped day the later titles are compared
                // against shifted days. This check assumes drops are rare.
                if (plannedDays.zip(dayTitles).any { (day, title) -> day.title != title }) {
                    add("A full-body session replaced an equipment-limited split day.")
                }
                if (cappedSessions < availableSessions) {
                    add(
                        "The starting schedule is capped at $cappedSessions training days while " +
                            "consistency is established."
                    )
                }
                if (profile.limitations.any { it.currentlyPainful }) {
                    add("Painful movement patterns are excluded; pain is not diagnosed by Alvovel.")
                }
                val baseline = profile.baseline
                // A missing baseline or a null pain value counts as 0, and the note below appears
                // only for a value above zero.
                val reportedPain = baseline?.pain0To10 ?: 0
                if (reportedPain > 0) {
                    add(
                        "Pain was reported during the optional baseline, so its performance was not " +
                            "used to advance exercise variations. Review the painful area before training."
                    )
                }
                // This note appears only when a baseline exists and its pain is null or 0, so it
                // never shows together with the pain note.
                if (baseline != null && (baseline.pain0To10 ?: 0) == 0) {
                    add(
                        "A pain-free optional baseline helped choose starting variations; it is not a " +
                            "fitness score."
                    )
                }
                if (profile.primaryGoal == Goal.IMPROVE_CARDIO_FITNESS) {
                    add(
                        "This plan covers strength support only. Aerobic duration, intensity, heart-rate " +
                            "response, and stop conditions remain in Alvovel Effort's live cardiovascular runner."
                    )
                }
                if (profile.primaryGoal == Goal.RETURN_AFTER_INACTIVITY) {
                    add(
                        "The return plan is capped at two conservative sessions until repeated completion " +
                            "and response evidence support progression."
                    )
                }
            }
            return WorkoutPlan(
                title = when (profile.primaryGoal) {
                    Goal.IMPROVE_CARDIO_FITNESS -> "Strength support for cardio fitness"
                    Goal.RETURN_AFTER_INACTIVITY -> "Conservative return sequence"
                    Goal.IMPROVE_STRENGTH ->
                        if (cappedSessions <= 3) "Full-body strength" else "Upper/lower strength rotation"
                    Goal.BUILD_MUSCLE ->
                        if (cappedSessions <= 3) "Full-body muscle development" else "Upper/lower muscle rotation"
                    Goal.BODY_RECOMPOSITION ->
                        if (cappedSessions <= 3) "Full-body recomposition support" else "Upper/lower recomposition support"
                    Goal.LOSE_BODY_FAT ->
                        if (cappedSessions <= 3) "Full-body strength retention" else "Upper/lower strength retention"
                    Goal.GENERAL_HEALTH_ENERGY ->
                        if (cappedSessions <= 3) "Alternating full body" else "Upper/lower rotation"
                },
                days = plannedDays,
                requestedGoalAcceptance = goalReason(profile.primaryGoal, conservative),
                safety = safety,
                founderNotes = notes
            )
        }

        // Spreads the sessions evenly over the week-ordered available days.
        private fun Set<DayOfWeek>.spacedDays(count: Int): List<DayOfWeek> {
            val ordered = sortedBy { it.value }
            // When every available day is needed, all of them are returned in week order from
            // Monday.
            if (count >= ordered.size) return ordered
            if (count <= 1) return ordered.take(1)
            val step = ordered.lastIndex.toDouble() / (count - 1)
            // Count is at least 2 here, so step = lastIndex / (count - 1). Example: five days
            // (indices 0..4) and three sessions give step 2.0, which picks indices 0, 2 and 4.
            // Rounding can pick the same index twice, and distinct() then returns fewer days than
            // count.
            return List(count) { position -> ordered[(position * step).roundToInt()] }.distinct()
        }

        private fun goalReason(goal: Goal, conservative: Boolean): String = when (goal) {
            Goal.BUILD_MUSCLE -> if (conservative) {
                "Muscle-building starts with recoverable multi-joint volume while Alvovel learns " +
                    "completion and response."
            } else {
                "Multiple-set resistance work supports the muscle-building goal while progression " +
                    "still requires repeatable session evidence."
            }
            Goal.LOSE_BODY_FAT ->
                "Resistance work supports strength retention during a fat-loss goal; body-fat change " +
                    "is never inferred from a workout receipt."
            Goal.BODY_RECOMPOSITION ->
                "The program pairs repeatable resistance work with measured nutrition and body trends; " +
                    "Alvovel does not infer recomposition from scale weight alone."
            Goal.IMPROVE_STRENGTH -> if (conservative) {
                "Strength starts in a novice-appropriate repetition range before heavier work is considered."
            } else {
                "Lower repetition ranges and longer rests support the strength goal without prescribing " +
                    "an unmeasured load."
            }
            Goal.IMPROVE_CARDIO_FITNESS ->
                "Two strength-support days cover major movement patterns; the measurable aerobic " +
                    "prescription stays in Effort."
            Goal.GENERAL_HEALTH_ENERGY -> if (conservative) {
                "The starting volume is deliberately conservative for experience, recent consistency, or " +
                    "occupational load."
            } else {
                "The split covers major movement patterns across the available week."
            }
            Goal.RETURN_AFTER_INACTIVITY ->
                "A low-volume, two-day ceiling rebuilds training tolerance without treating time away " +
                    "as a performance failure."
        }

        private fun buildDay(
            index: Int,
            title: String,
            day: DayOfWeek?,
            profile: Profile
        ): WorkoutDay? {
            // A title starting with "Upper" or "Lower" picks that split. Every other title,
            // including the re-entry and strength-support days, gets the full-body pattern list.
            val patterns = when {
                title.startsWith("Upper") -> listOf(
                    MovementPattern.HORIZONTAL_PUSH,
                    MovementPattern.HORIZONTAL_PULL,
                    MovementPattern.VERTICAL_PUSH,
                    MovementPattern.VERTICAL_PULL,
                    MovementPattern.CORE
                )
                title.startsWith("Lower") -> listOf(
                    MovementPattern.SQUAT,
                    MovementPattern.HINGE,
                    MovementPattern.CARRY,
                    MovementPattern.CORE
                )
                else -> listOf(
                    MovementPattern.SQUAT,
                    MovementPattern.HORIZONTAL_PUSH,
                    MovementPattern.HINGE,
                    MovementPattern.HORIZONTAL_PULL,
                    MovementPattern.CORE
                )
            }
            // Session length limits the patterns taken from the list. Lists have at most five
            // entries, so 6 behaves the same as 5.
            val count = when {
                profile.sessionMinutes <= 30 -> 4
                profile.sessionMinutes <= 45 -> 5
                else -> 6
            }
            val conservative = profile.experience in setOf(
                Experience.NEW, Experience.BEGINNER, Experience.RETURNING
            ) || profile.recentConsistency in setOf(
                Consistency.NONE, Consistency.OCCASIONAL
            ) || profile.occupationLoad in setOf(
                OccupationLoad.PHYSICAL, OccupationLoad.VERY_PHYSICAL
            )
            // A pattern with no exercise from the selector is skipped, not replaced, so the day
            // can end up short.
            val exercises = patterns.take(count).mapNotNull { pattern ->
                val definition = selector.select(pattern, profile) ?: return@mapNotNull null
                val compound = pattern in setOf(
                    MovementPattern.SQUAT,
                    MovementPattern.HINGE,
                    MovementPattern.HORIZONTAL_PUSH,
                    MovementPattern.HORIZONTAL_PULL
                )
                // The lower 5..8 range and 180 s rest apply only to compound lifts for an
                // intermediate or experienced strength goal with regular recent training.
                val strengthFocus = profile.primaryGoal == Goal.IMPROVE_STRENGTH &&
                    profile.experience in setOf(Experience.INTERMEDIATE, Experience.EXPERIENCED) &&
                    profile.recentConsistency !in setOf(Consistency.NONE, Consistency.OCCASIONAL) &&
                    compound
                PlannedExercise(
                    definition = definition,
                    sets = if (conservative || profile.primaryGoal !in setOf(
                            Goal.BUILD_MUSCLE, Goal.BODY_RECOMPOSITION, Goal.IMPROVE_STRENGTH
                        )
                    ) 2 else 3,
                    repetitionRange = when {
                        // Core work is timed at 30 s, so it has no repetition range.
                        pattern == MovementPattern.CORE -> null
                        strengthFocus -> 5..8
                        else -> 8..12
                    },
                    durationSeconds = if (pattern == MovementPattern.CORE) 30 else null,
                    restSeconds = when {
                        strengthFocus -> 180
                        compound && profile.primaryGoal in setOf(
                            Goal.BUILD_MUSCLE, Goal.BODY_RECOMPOSITION
                        ) -> 120
                        compound -> 105
                        else -> 75
                    },
                    targetRepetitionsInReserve = if (conservative) 3 else 2,
                    progressionRule = if (conservative) {
                        "Finish each set with about 3 good repetitions available."
                    } else {
                        "Finish each set with about 2 good repetitions available."
                    },
                    advancementRule =
                        "Reach the top of the range with the target effort and sound technique in two comparable sessions.",
                    regressionRule =
                        "Reduce load, repetitions, range, or variation after repeated misses, poor technique, excessive soreness, or any pain."
                )
            }
            // A day with fewer than three exercises is rejected, so the caller can fall back to a
            // full-body day.
            if (exercises.size < 3) return null
            return WorkoutDay(
                stableId = "day_${index + 1}",
                title = title,
                preferredDay = day,
                exercises = exercises,
                estimatedSessionMinutes = profile.sessionMinutes.coerceIn(20, 90)
            )
        }
    }

}
