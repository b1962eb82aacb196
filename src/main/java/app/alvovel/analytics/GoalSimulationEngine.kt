/*
 * Decides whether one proposed session dose fits today's settled plan and, if it does, forecasts
 * its effect from the person's own completed workouts. proposalFor derives a default dose from the
 * plan and is the default argument of evaluate. evaluate first applies the plan's hard limits
 * through restriction. It then filters ledger outcomes down to comparable samples by learned
 * episode, sport family, source lane, epoch, duration ratio and reported difficulty. From these
 * samples it builds 20th–80th percentile ranges, combines them with today's strain and the
 * capacity projection, and grades status and confidence by sample counts.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Evaluates one exact session dose against the current morning's authority.
 *
 * The engine has two deliberately separate questions. First: is this session
 * compatible with today's already-settled plan? Second: within the current lane,
 * did comparable completed sessions produce a measured same-day strain range
 * and an observed next-morning Recovery change? None of this changes
 * [DailyTruth]; it is a forward-looking explanation for the person considering
 * today's session.
 */
object GoalSimulationEngine {

    /**
     * Copied into every State through its default parameter.
     */
    private const val MODEL_VERSION = 1
    /**
     * Threshold used for the session Exertion range, the Recovery change range, AVAILABLE status
     * and any confidence above FORMING.
     */
    const val MIN_COMPARABLE_SESSIONS = 6
    /**
     * From this many comparable sessions, confidence can reach MODERATE if at least six of them
     * carry a reported difficulty.
     */
    private const val MODERATE_COMPARABLE_SESSIONS = 10

    /**
     * evaluate returns FORMING, RESTRICTED or AVAILABLE; in the shown code only State.EMPTY
     * carries NOT_CONFIGURED.
     */
    enum class Status {
        NOT_CONFIGURED,
        RESTRICTED,
        FORMING,
        AVAILABLE
    }

    enum class Confidence {
        NONE,
        FORMING,
        LIMITED,
        MODERATE
    }

    /**
     * proposalFor picks this from today's hard minutes, and intensityMatches compares it with a
     * reported difficulty.
     */
    enum class Intensity {
        RECOVERY,
        EASY,
        MODERATE,
        HARD
    }

    /** A single concrete session dose. */
    data class Proposal(
        val title: String,
        val family: PersonalDoseResponse.SportFamily,
        val durationMinutes: Int,
        val intensity: Intensity
    )

    /**
     * Result of evaluate. Each range stays null when there is too little data or no capacity to
     * project from.
     */
    data class State(
        val status: Status,
        val proposal: Proposal?,
        val planFit: String,
        val summary: String,
        val comparableSessions: Int,
        val requiredComparableSessions: Int,
        val confidence: Confidence,
        val sessionExertionRange: IntRange? = null,
        val finishExertionRange: IntRange? = null,
        val finishCapacityRange: IntRange? = null,
        val nextMorningRecoveryChangeRange: IntRange? = null,
        val evidence: List<String> = emptyList(),
        val assumptions: List<String> = emptyList(),
        val stopConditions: String =
            "Stop for pain, unusual shortness of breath, chest symptoms, faintness or an abnormal warm-up response.",
        val modelVersion: Int = MODEL_VERSION
    ) {
        companion object {
            /**
             * Baseline with no proposal; evaluate copies it when no dose exists.
             */
            val EMPTY = State(
                status = Status.NOT_CONFIGURED,
                proposal = null,
                planFit = "No session selected",
                summary = "Choose a goal or proposed session before Alvovel simulates a response.",
                comparableSessions = 0,
                requiredComparableSessions = MIN_COMPARABLE_SESSIONS,
                confidence = Confidence.NONE
            )
        }
    }

    /**
     * Convert today's settled plan into the default proposed dose shown in the
     * UI. [AlvovelPlan] returns a range; its midpoint is a starting point, not an
     * authorization. While today's call is still calibrating, no dose is proposed.
     */
    fun proposalFor(plan: AlvovelPlan): Proposal? {
        // A null result here makes evaluate return a FORMING state instead of a simulation.
        if (plan.truth.call == DailyTruth.Call.CALIBRATING) return null
        // Either a REST purpose or a REST_DAY directive alone is enough to make the session
        // non-moving.
        val moving = plan.goalPlan.todayPurpose != GoalSessionPurpose.REST &&
            plan.directive != AlvovelPlan.Directive.REST_DAY
        val plannedDuration = plan.coaching.durationMinutes
        val fallbackMinutes = when (plan.goalPlan.todayPurpose) {
            GoalSessionPurpose.REST -> 20
            GoalSessionPurpose.STRENGTH -> 45
            GoalSessionPurpose.LONG -> 75
            GoalSessionPurpose.EVENT -> 60
            else -> 35
        }
        // Uses the midpoint of the planned range with integer division, so 30..45 gives 37; the
        // fallback applies only when no range is planned.
        val minutes = plannedDuration?.let { (it.first + it.last) / 2 } ?: fallbackMinutes
        // Order matters: a non-moving day is RECOVERY whatever its hard minutes. Otherwise a
        // hardMinutes top of 12 gives HARD, 5 gives MODERATE and 0 gives EASY.
        val intensity = when {
            !moving -> Intensity.RECOVERY
            plan.coaching.hardMinutes.last > 10 -> Intensity.HARD
            plan.coaching.hardMinutes.last > 0 -> Intensity.MODERATE
            else -> Intensity.EASY
        }
        // The sport's own family wins unless it is OTHER; only then does today's purpose choose
        // the family.
        val family = plan.coreV2.sport.family.takeIf {
            it != PersonalDoseResponse.SportFamily.OTHER
        } ?: when (plan.goalPlan.todayPurpose) {
            GoalSessionPurpose.STRENGTH -> PersonalDoseResponse.SportFamily.STRENGTH
            GoalSessionPurpose.LONG, GoalSessionPurpose.EVENT, GoalSessionPurpose.EASY, GoalSessionPurpose.QUALITY ->
                PersonalDoseResponse.SportFamily.ENDURANCE
            else -> PersonalDoseResponse.SportFamily.OTHER
        }
        return Proposal(
            title = plan.goalPlan.todayTitle ?: plan.coaching.session,
            family = family,
            durationMinutes = minutes.coerceIn(5, 600),
            intensity = intensity
        )
    }

    fun evaluate(
        plan: AlvovelPlan,
        today: DailyMetric,
        capacity: CapacityModel.State?,
        ledger: CoachValidation.LedgerState,
        personalResponse: PersonalResponseEngine.State,
        currentSourceId: String?,
        currentSourceEpochDay: String?,
        proposal: Proposal? = proposalFor(plan)
    ): State {
        // A missing proposal keeps EMPTY's zero counts but reports FORMING.
        val dose = proposal ?: return State.EMPTY.copy(
            status = Status.FORMING,
            planFit = "Today's model is incomplete",
            summary = "Alvovel will not simulate a session until the complete daily plan settles.",
            confidence = Confidence.FORMING
        )

        // Plan limits are checked before any ledger data is read, so a restricted dose always
        // reports zero comparable sessions.
        restriction(plan, dose)?.let { restricted ->
            return State(
                status = Status.RESTRICTED,
                proposal = dose,
                planFit = "Outside today's limit",
                summary = restricted,
                comparableSessions = 0,
                requiredComparableSessions = MIN_COMPARABLE_SESSIONS,
                confidence = Confidence.NONE,
                evidence = listOf(
                    "Today's settled call: ${plan.truth.call.name.lowercase()}",
                    plan.currentCoachCommand.limit
                ),
                assumptions = listOf(
                    "A future complete body model may lower or replace the plan; it cannot be pre-authorized here."
                )
            )
        }

        // When there is no current source, lane is null and the lane filter below is skipped.
        val lane = currentSourceId?.let { BodySourceIds.baseSource(it) }

        // Episode ids without the "workout:" prefix yield an empty string, which fails
        // toLongOrNull and is dropped. The parsed numbers are matched against workoutStartTs.
        val learnedWorkouts = personalResponse.episodes
            .asSequence()
            .filter { it.kind == PersonalResponseEngine.Kind.WORKOUT }
            .filter { it.eligibleForLearning && it.appliesToCurrentLane }
            .mapNotNull { episode ->
                episode.id.substringAfter("workout:", "").toLongOrNull()
            }
            .toSet()

        // Keeps only the highest revision per workout start, so each workout counts once.
        val samples = ledger.workoutOutcomes
            .groupBy { it.workoutStartTs }
            .mapNotNull { (_, revisions) -> revisions.maxByOrNull { it.revision } }
            .mapNotNull { outcome ->
                if (outcome.workoutStartTs !in learnedWorkouts || !outcome.complete) return@mapNotNull null
                if (family(outcome.sportFamily) != dose.family) return@mapNotNull null
                if (lane != null && BodySourceIds.baseSource(outcome.sourceId) != lane) return@mapNotNull null
                if (currentSourceEpochDay != null && outcome.sourceEpochDay != currentSourceEpochDay) {
                    return@mapNotNull null
                }
                // Ratio of completed to proposed minutes. For a 40-minute dose, 30 minutes (0.75)
                // and 60 minutes (1.5) are kept, but 25 minutes (0.625) is dropped.
                val duration = outcome.completedDurationMinutes.toDouble() / dose.durationMinutes.coerceAtLeast(1)
                if (duration !in 0.67..1.50) return@mapNotNull null
                // An outcome with no reported difficulty passes this check.
                if (!intensityMatches(dose.intensity, outcome.reportedDifficulty)) return@mapNotNull null
                val plannedWorkout = ledger.workoutPlans.firstOrNull {
                    it.workoutStartTs == outcome.workoutStartTs
                }
                // Uses the last decision logged for the next morning within the same source epoch.
                val morning = outcome.nextMorningDay
                    ?.let { day ->
                        ledger.decisions.lastOrNull {
                            it.day == day && it.sourceEpochDay == outcome.sourceEpochDay
                        }
                    }
                // An invalid or out-of-range exertion is nulled, but the sample is still counted
                // as comparable.
                val exertion = outcome.completedSessionExertion?.takeIf {
                    !it.isNaN() && !it.isInfinite() && it in 0.0..100.0
                }
                // recoveryChange is next-morning Recovery minus the planned starting Recovery, for
                // example 62 − 55 = 7.
                Sample(
                    durationMinutes = outcome.completedDurationMinutes,
                    sessionExertion = exertion,
                    recoveryChange = if (morning?.recovery != null &&
                        plannedWorkout?.startingRecovery != null
                    ) {
                        morning.recovery - plannedWorkout.startingRecovery
                    } else {
                        null
                    },
                    hasRatedIntensity = outcome.reportedDifficulty != null
                )
            }

        // There can be fewer exertion values than samples, so the six-value minimum below is
        // checked on these values alone.
        val sessionExertions = samples.mapNotNull { it.sessionExertion }
        // Strength and other families never get a session range, even with enough data.
        val sessionRange = sessionExertions
            .takeIf { dose.family !in setOf(
                PersonalDoseResponse.SportFamily.STRENGTH,
                PersonalDoseResponse.SportFamily.OTHER
            ) && it.size >= MIN_COMPARABLE_SESSIONS }
            ?.robustRange()
        // Each end is combined with today's validated strain, and the two results are reordered
        // with min/max and clamped to 0..100. Without a session range, the plan's target Exertion
        // is used as it stands, and it may be null.
        val combinedRange = sessionRange?.let {
            val strain = today.strain?.takeIf { value ->
                !value.isNaN() && !value.isInfinite() && value in 0.0..100.0
            }
            IntRange(
                min(
                    WorkoutOutcomeValidation.combineExertion(strain, it.first.toDouble()).roundToInt(),
                    WorkoutOutcomeValidation.combineExertion(strain, it.last.toDouble()).roundToInt()
                ).coerceIn(0, 100),
                max(
                    WorkoutOutcomeValidation.combineExertion(strain, it.first.toDouble()).roundToInt(),
                    WorkoutOutcomeValidation.combineExertion(strain, it.last.toDouble()).roundToInt()
                ).coerceIn(0, 100)
            )
        } ?: plan.coaching.targetExertion

        // Capacity is projected only when both an Exertion range and a capacity state exist.
        val projection = if (combinedRange != null && capacity != null) {
            CapacityModel.projectAfterExertion(
                current = capacity,
                currentExertion = today.strain,
                projectedExertionRange = combinedRange
            )
        } else {
            null
        }
        val capacityRange = projection?.capacityRange

        // Needs six samples that have both a next-morning decision and a starting Recovery.
        val recoveryRange = samples
            .mapNotNull { it.recoveryChange }
            .takeIf { it.size >= MIN_COMPARABLE_SESSIONS }
            ?.robustRange()

        val comparable = samples.size
        // Strength counts as sufficient without a session range, because that range is never built
        // for it.
        val metricSufficient = dose.family == PersonalDoseResponse.SportFamily.STRENGTH || sessionRange != null
        // Only the upper end is compared. When the range falls back to the target itself, both
        // upper ends are equal, so no violation occurs.
        val limitViolation = combinedRange != null &&
            plan.coaching.targetExertion?.let { combinedRange.last > it.last } == true
        // A violation outranks data sufficiency: eight comparable sessions over the limit are
        // still RESTRICTED.
        val status = when {
            limitViolation -> Status.RESTRICTED
            comparable >= MIN_COMPARABLE_SESSIONS && metricSufficient -> Status.AVAILABLE
            else -> Status.FORMING
        }
        // Computed independently of the limit check, so a RESTRICTED result can still carry
        // LIMITED or MODERATE. For example, twelve comparable sessions with four rated give
        // LIMITED.
        val confidence = when {
            comparable < MIN_COMPARABLE_SESSIONS || !metricSufficient -> Confidence.FORMING
            comparable < MODERATE_COMPARABLE_SESSIONS -> Confidence.LIMITED
            samples.count { it.hasRatedIntensity } >= 6 -> Confidence.MODERATE
            else -> Confidence.LIMITED
        }

        val fit = when {
            limitViolation -> "Likely above today's limit"
            plan.goalPlan.configured -> "Aligned with ${plan.goalPlan.todayTitle?.lowercase() ?: "today's goal session"}"
            else -> "Aligned with today's body plan"
        }
        // Branches follow status precedence: violation first, then AVAILABLE with or without a
        // Recovery range.
        val summary = when {
            limitViolation -> "Comparable personal sessions suggest this dose could finish above today's settled Exertion range. Reduce duration or intensity rather than treating the forecast as permission."
            status == Status.AVAILABLE && recoveryRange != null ->
                "This estimate comes from $comparable comparable sessions in the current wearable lane. It describes your observed range, not a guaranteed response."
            status == Status.AVAILABLE ->
                "The session dose is personally grounded, but the next-morning range is still forming."
            else ->
                "$comparable of $MIN_COMPARABLE_SESSIONS comparable same-source sessions are available. Alvovel shows the settled plan range but withholds a personal response forecast."
        }

        // Only ranges that were actually derived are listed; the count line is always present.
        val evidence = buildList {
            add("$comparable comparable same-source, same-epoch outcomes")
            sessionRange?.let { add("Observed session Exertion ${it.first}-${it.last}") }
            projection?.let {
                add("Existing Capacity model replay; ${it.additionalDrainRange.first}-${it.additionalDrainRange.last} additional points")
            }
            recoveryRange?.let { add("Observed next-morning Recovery change ${it.signed()}") }
        }
        // Fixed text that does not depend on the inputs.
        val assumptions = listOf(
            "The session resembles the selected duration, sport family and reported intensity.",
            "Sleep, illness exposure, pain and unmeasured life stress may change the real next morning.",
            "Capacity holds the current time-awake, movement and nap evidence fixed."
        )
        return State(
            status = status,
            proposal = dose,
            planFit = fit,
            summary = summary,
            comparableSessions = comparable,
            requiredComparableSessions = MIN_COMPARABLE_SESSIONS,
            confidence = confidence,
            sessionExertionRange = sessionRange,
            finishExertionRange = combinedRange,
            finishCapacityRange = capacityRange,
            nextMorningRecoveryChangeRange = recoveryRange,
            evidence = evidence,
            assumptions = assumptions
        )
    }

    /**
     * One comparable completed workout; each nullable value is missing when its source data was
     * absent or invalid.
     */
    private data class Sample(
        val durationMinutes: Int,
        val sessionExertion: Double?,
        val recoveryChange: Double?,
        val hasRatedIntensity: Boolean
    )

    /**
     * The first matching rule wins. The duration check allows five extra minutes, so with a 30..45
     * range, 50 passes and 51 is restricted.
     */
    private fun restriction(plan: AlvovelPlan, proposal: Proposal): String? = when {
        plan.truth.call == DailyTruth.Call.CALIBRATING ->
            "Wait for Recovery, Sleep and Exertion to settle together before planning a dose."
        plan.directive == AlvovelPlan.Directive.REST_DAY && proposal.intensity != Intensity.RECOVERY ->
            "Today's settled plan is a rest day. A calendar goal cannot reopen training."
        !plan.intensityAllowed && proposal.intensity in setOf(Intensity.MODERATE, Intensity.HARD) ->
            "Today's intensity gate is closed. Use easy movement or move the session."
        proposal.intensity == Intensity.HARD && plan.coaching.hardMinutes.last <= 0 ->
            "No hard minutes are authorized in today's settled plan."
        plan.coaching.durationMinutes?.let { proposal.durationMinutes > it.last + 5 } == true ->
            "The proposed duration exceeds today's settled range. Shorten it or move the full session."
        else -> null
    }

    /**
     * The bands overlap: a difficulty of 4 or 5 matches both EASY and MODERATE, and 7 or 8 match
     * both MODERATE and HARD.
     */
    private fun intensityMatches(intensity: Intensity, reportedDifficulty: Int?): Boolean {
        if (reportedDifficulty == null) return true
        return when (intensity) {
            Intensity.RECOVERY -> reportedDifficulty <= 3
            Intensity.EASY -> reportedDifficulty <= 5
            Intensity.MODERATE -> reportedDifficulty in 4..8
            Intensity.HARD -> reportedDifficulty >= 7
        }
    }

    /**
     * Case-insensitive mapping; any unlisted label becomes OTHER, which never matches an endurance
     * or hybrid dose.
     */
    private fun family(value: String): PersonalDoseResponse.SportFamily = when (value.lowercase()) {
        "endurance", "cardio", "row", "run", "swim", "walk", "cycle" -> PersonalDoseResponse.SportFamily.ENDURANCE
        "hybrid" -> PersonalDoseResponse.SportFamily.HYBRID
        "strength" -> PersonalDoseResponse.SportFamily.STRENGTH
        else -> PersonalDoseResponse.SportFamily.OTHER
    }

    /**
     * Requires a non-empty list; every caller checks for at least six values. With six values,
     * lastIndex 5 picks indices 1 and 4. With ten values, 1.8 and 7.2 round to indices 2 and 7.
     */
    private fun List<Double>.robustRange(): IntRange {
        val sorted = sorted()
        val low = sorted[(sorted.lastIndex * 0.20).roundToInt()].roundToInt()
        val high = sorted[(sorted.lastIndex * 0.80).roundToInt()].roundToInt()
        return IntRange(min(low, high), max(low, high))
    }

    /**
     * Positive values gain a plus sign, while zero and negatives print as is, so -3..5 becomes "-3
     * to +5".
     */
    private fun IntRange.signed(): String {
        fun value(value: Int) = if (value > 0) "+$value" else "$value"
        return "${value(first)} to ${value(last)}"
    }
}
