/*
 * Builds one deterministic coaching state from the settled plan, today's workouts, reported
 * context and the clock. `assemble` first chooses a fallback command: the V3 command, else the V2
 * command, else one built from plan fields. It then finds today's active or recent workout and the
 * minutes left to the next bedtime. From these it derives the fact list, one primary opportunity,
 * the moment and ranked salience candidates, and it overlays wording and recheck text onto the
 * fallback. A SHA-256 fingerprint of the decision-relevant values lets a matching previous state's
 * command be reused. An audit then compares the final command with the fallback and checks
 * evidence ids, days and confidence ranges.
 */
package app.alvovel.analytics

import app.alvovel.data.WorkoutRow
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale

/**
 * Deterministic context graph plus a current command.
 *
 * V4 does not create a second decision authority.  It assembles visible facts,
 * selects one primary opportunity, and ranks the salience candidates.  The
 * settled [CoachCommand] keeps its dose and guardrails; only its wording and
 * timing may be overlaid.
 */
object CoachCoreV4 {

    /**
     * `nowEpochSec` and `zone` drive every clock calculation here. `bedtimeMinuteOfDay` is clamped
     * to 0..1439 before use. `sourceEpochDay` is copied into facts and the fingerprint. `previous`
     * is consulted only to reuse its command when its fingerprint matches.
     */
    data class Input(
        val plan: AlvovelPlan,
        val workouts: List<WorkoutRow>,
        val context: CoachContext,
        val nowEpochSec: Long,
        val bedtimeMinuteOfDay: Int? = null,
        val wakeMinuteOfDay: Int? = null,
        val sourceEpochDay: String? = null,
        val previous: State? = null,
        val zone: ZoneId = ZoneId.systemDefault()
    )

    /**
     * Chosen by `moment()` in a fixed priority order. The moment decides which title, action, why
     * and recheck text `overlay` writes, and which next-transition time `transition` reports.
     */
    enum class Moment {
        MODEL_SETTLING,
        MORNING_PLAN,
        TRAINING_WINDOW,
        TRAINING_WINDOW_CLOSING,
        ACTIVE_WORKOUT,
        POST_WORKOUT,
        DAY_COMPLETE,
        EVENING_CLOSE,
        WIND_DOWN,
        NO_INTERRUPTION
    }

    enum class FactDomain { BODY, SLEEP, EXERTION, WORKOUT, NUTRITION, SUBJECTIVE, GOAL, COACH }
    enum class FactOrigin { MEASURED, REPORTED, DERIVED, LEARNED, RESEARCH_PRIOR }

    /**
     * The audit flags any fact whose `day` differs from the plan day, or whose `confidencePct`
     * falls outside 0..100.
     */
    data class Fact(
        val id: String,
        val day: String,
        val occurredAtEpochSec: Long?,
        val domain: FactDomain,
        val key: String,
        val value: String,
        val origin: FactOrigin,
        val sourceId: String?,
        val sourceEpochDay: String?,
        val confidencePct: Int,
        val evidenceIds: Set<String> = emptySet()
    )

    enum class OpportunityType { PLANNED_TRAINING, SLEEP_PROTECTION, POST_WORKOUT_RECOVERY, REASSESSMENT }

    /**
     * Times are epoch seconds and stay null when no clock deadline is known. A suppressed
     * opportunity describes an option that is blocked, and it always makes its salience candidate
     * action-changing.
     */
    data class Opportunity(
        val type: OpportunityType,
        val opensAtEpochSec: Long?,
        val bestByEpochSec: Long?,
        val closesAtEpochSec: Long?,
        val action: String,
        val rationale: String,
        val evidenceIds: Set<String>,
        val confidence: String,
        val suppressed: Boolean = false,
        val suppressionReason: String? = null
    )

    enum class SalienceKind { SAFETY, EVIDENCE, LIVE_SESSION, DOSE_BOUNDARY, TIME_WINDOW, PERSONAL_PATTERN, GOAL, GENERAL }

    /**
     * Candidates are sorted by priority descending, then action-changing ones first, then by id.
     * The first one becomes the selected salience.
     */
    data class SalienceCandidate(
        val id: String,
        val kind: SalienceKind,
        val priority: Int,
        val actionChanging: Boolean,
        val title: String,
        val reason: String,
        val evidenceIds: Set<String> = emptySet()
    )

    data class State(
        val moment: Moment,
        val facts: List<Fact>,
        val primaryOpportunity: Opportunity?,
        val salienceCandidates: List<SalienceCandidate>,
        val selectedSalience: SalienceCandidate?,
        val command: CoachCommand,
        val semanticFingerprint: String,
        val generatedAtEpochSec: Long,
        val nextTransitionEpochSec: Long?,
        val audit: CoachDecisionAudit.Report
    ) {
        companion object {
            /**
             * Carries a blank fingerprint, so a previous state equal to this matches only a
             * fingerprint that is also blank. The hex digest in `fingerprint` is never blank.
             */
            val EMPTY = State(
                Moment.NO_INTERRUPTION, emptyList(), null, emptyList(), null,
                CoachCommand.EMPTY, "", 0L, null, CoachDecisionAudit.Report.EMPTY
            )
        }
    }

    fun assemble(input: Input): State {
        // This base supplies the dose and guardrails. `audit` compares the final command's target,
        // limit and avoid against it to detect any change made by the overlay.
        val fallback = input.plan.coreV3.command.takeIf { it != CoachCommand.EMPTY }
            ?: input.plan.coreV2.command.takeIf { it != CoachCommand.EMPTY }
            ?: CoachCommand(
                title = input.plan.headline,
                doNow = input.plan.action,
                target = input.plan.target,
                limit = input.plan.coaching.stopConditions,
                why = input.plan.reason,
                avoid = input.plan.avoid,
                recheck = input.plan.checkpoint
            )

        val now = Instant.ofEpochSecond(input.nowEpochSec).atZone(input.zone)
        // If the plan day does not parse as an ISO date, the local date of `now` in the input zone
        // is used instead.
        val day = runCatching { LocalDate.parse(input.plan.day) }.getOrElse { now.toLocalDate() }
        // Workouts that start before 4 a.m. belong to the previous day.
        val todaysWorkouts = input.workouts.filter {
            // For example, a workout starting at 02:30 on the 11th becomes 22:30 on the 10th after
            // the shift, so it counts toward the 10th.
            Instant.ofEpochSecond(it.startTs).atZone(input.zone).minusHours(4).toLocalDate() == day
        }
        // A workout counts as active when its end is not after its start (unfinished or
        // zero-length), or when its end lies in the future.
        val activeWorkout = todaysWorkouts.any { it.endTs <= it.startTs || it.endTs > input.nowEpochSec }
        // Takes the latest workout whose end lies between 1 and now and checks whether it ended at
        // most 10 800 s (180 min) ago. The `== true` turns "no ended workout" into false.
        val recentWorkout = todaysWorkouts.filter { it.endTs in 1..input.nowEpochSec }
            .maxByOrNull { it.endTs }?.let { input.nowEpochSec - it.endTs in 0..180 * 60L } == true
        val bedtime = input.bedtimeMinuteOfDay?.let { nextOccurrence(now, it) }
        // `nextOccurrence` never returns a time before now, so this is zero or positive; integer
        // division truncates partial minutes.
        val minutesToBed = bedtime?.let { ((it.toEpochSecond() - input.nowEpochSec) / 60).toLong() }
        // Hard work remains only when intensity is allowed and the last value of `hardMinutes` is
        // above zero.
        val hardRemaining = input.plan.intensityAllowed && input.plan.coaching.hardMinutes.last > 0
        // Training counts as remaining only if the coaching phase is not complete and no workout
        // is live or just finished.
        val trainingRemains = input.plan.coaching.phase != AdvancedCoach.Phase.COMPLETE &&
            !activeWorkout && !recentWorkout

        val facts = facts(input, todaysWorkouts, bedtime)
        val primary = opportunity(input, now, bedtime, minutesToBed, hardRemaining, trainingRemains, activeWorkout, recentWorkout)
        val moment = moment(input, now, minutesToBed, hardRemaining, trainingRemains, activeWorkout, recentWorkout)
        val candidates = salience(input, moment, primary, activeWorkout)
        val selected = candidates.firstOrNull()
        val proposed = overlay(fallback, input, moment, primary, selected, minutesToBed)
        val semantic = fingerprint(input, moment, primary, selected, proposed)
        // The fingerprint covers `why` but not the title or recheck. So when the previous
        // fingerprint matches, the old command wins even if `choosePhrase` would now pick a
        // different title.
        val command = input.previous?.takeIf { it.semanticFingerprint == semantic }?.command ?: proposed
        // Computed from the moment, not from the possibly reused command.
        val transition = transition(input.nowEpochSec, bedtime, moment)
        // Audits the final command, so a reused previous command is checked against today's
        // fallback.
        val audit = audit(input.plan, fallback, command, facts, primary)

        return State(moment, facts, primary, candidates, selected, command, semantic,
            input.nowEpochSec, transition, audit)
    }

    private fun facts(input: Input, workouts: List<WorkoutRow>, bedtime: ZonedDateTime?): List<Fact> {
        val facts = mutableListOf<Fact>()
        // This source id is shared by all derived coach and sleep facts.
        val coreSource = input.plan.coreV2.uncertainty.sourceId
        // Facts built by `fact()` get id "<day>-<key>". Signals are sorted by name and events by
        // time, so the list order is stable for identical input.
        facts += fact(input, "daily_call", input.plan.truth.call.name.lowercase(Locale.US),
            FactDomain.COACH, FactOrigin.DERIVED, coreSource)
        facts += fact(input, "intensity_gate", if (input.plan.intensityAllowed) "open" else "closed",
            FactDomain.COACH, FactOrigin.DERIVED, coreSource)
        input.context.subjectiveLoadPct?.let {
            // Clamped first and then truncated: for example 104.7 becomes "100" and 37.9 becomes
            // "37".
            facts += fact(input, "subjective_load", it.coerceIn(0.0, 100.0).toInt().toString(),
                FactDomain.SUBJECTIVE, FactOrigin.REPORTED, "alvovel-checkin",
                setOf("subjective-monitoring-v1"))
        }
        input.context.signals.sortedBy { it.name }.forEach { signal ->
            facts += fact(input, "reported_${signal.name.lowercase(Locale.US)}", "present",
                FactDomain.SUBJECTIVE, FactOrigin.REPORTED, "alvovel-checkin")
        }
        // Event facts take the plan day whatever their own timestamp, have a fixed confidence of
        // 100 and no source day.
        input.context.timestampedEvents.sortedBy { it.occurredAtEpochSec }.forEach { event ->
            facts += Fact(
                id = "lifestyle-${event.id}",
                day = input.plan.day,
                occurredAtEpochSec = event.occurredAtEpochSec,
                domain = eventFactDomain(event.kind),
                key = event.kind.name.lowercase(Locale.US),
                value = eventFactValue(event),
                origin = FactOrigin.REPORTED,
                sourceId = event.sourceId,
                sourceEpochDay = null,
                confidencePct = 100
            )
        }
        // Confidence is 90 when either average heart rate or duration is present, otherwise 65.
        // Two workouts with the same start and sport would share an id.
        workouts.forEach { workout ->
            facts += Fact("workout-${workout.startTs}-${workout.sport}", input.plan.day, workout.startTs,
                FactDomain.WORKOUT, "workout", workout.sport, FactOrigin.MEASURED,
                workout.deviceId, input.sourceEpochDay,
                confidencePct = if (workout.avgHr != null || workout.durationS != null) 90 else 65)
        }
        // The value is the local clock time of the next bedtime, for example "22:30".
        bedtime?.let {
            facts += fact(input, "planned_sleep", it.toLocalTime().toString(),
                FactDomain.SLEEP, FactOrigin.DERIVED, coreSource,
                setOf("sleep-athlete-individual-v1"))
        }
        // A STRONG finding gets 80 and any other confidence gets 60. Unlike salience, this fact is
        // added whatever the confidence.
        input.plan.personalPatterns.relevantFinding?.let { finding ->
            facts += Fact("pattern-${finding.exposure.name}-${finding.outcome.name}", input.plan.day,
                input.nowEpochSec, FactDomain.COACH,
                "personal_${finding.exposure.name.lowercase(Locale.US)}_${finding.outcome.name.lowercase(Locale.US)}",
                "${finding.effectText()}; ${finding.exposedDays} exposed, ${finding.comparisonDays} comparison",
                FactOrigin.LEARNED, finding.sourceId, input.sourceEpochDay,
                confidencePct = if (finding.confidence == PersonalPatternEngine.Confidence.STRONG) 80 else 60)
        }
        return facts
    }

    /**
     * The `when` has no else branch, so every event kind must map to a domain here.
     */
    private fun eventFactDomain(kind: CoachContext.EventKind): FactDomain = when (kind) {
        CoachContext.EventKind.CAFFEINE,
        CoachContext.EventKind.ALCOHOL,
        CoachContext.EventKind.MEAL,
        CoachContext.EventKind.WATER,
        CoachContext.EventKind.SUPPLEMENT -> FactDomain.NUTRITION
        CoachContext.EventKind.NAP -> FactDomain.SLEEP
        CoachContext.EventKind.WORKOUT -> FactDomain.WORKOUT
        CoachContext.EventKind.CHECK_IN,
        CoachContext.EventKind.PAIN -> FactDomain.SUBJECTIVE
        CoachContext.EventKind.BODY_MEASUREMENT,
        CoachContext.EventKind.CYCLE_CONTEXT -> FactDomain.BODY
        CoachContext.EventKind.PLAN_CHANGE -> FactDomain.GOAL
    }

    private fun eventFactValue(event: CoachContext.ContextEvent): String {
        // For example, label "Espresso" with amount 80 and unit "mg" gives "Espresso · 80 mg".
        // With no label it starts with "logged".
        val primary = buildString {
            append(event.label ?: "logged")
            event.amount?.let { append(" · $it${event.unit?.let { unit -> " $unit" } ?: ""}") }
        }
        // Only keys present in the event's attributes are kept, each value is cut to 160
        // characters, and they are joined with "; ". For example, a caffeine event with only
        // caffeineMg=80 gives "Espresso · 80 mg · caffeineMg=80". Kinds without a list, such as
        // naps, keep just the primary text.
        val structuredKeys = when (event.kind) {
            CoachContext.EventKind.CAFFEINE -> listOf("amountKnown", "caffeineMg")
            CoachContext.EventKind.ALCOHOL -> listOf("amountKnown")
            CoachContext.EventKind.MEAL -> listOf(
                "caloriesKcal", "proteinG", "carbsG", "fatG", "fiberG", "caffeineMg",
                "sugarG", "sodiumMg", "serving"
            )
            CoachContext.EventKind.WATER -> listOf("waterMl")
            CoachContext.EventKind.CHECK_IN -> listOf(
                "summary", "workoutCompletionPct", "energy0To10", "sleep0To10", "stress0To10",
                "soreness0To10", "painReported", "planVersion", "workoutDayId",
                "status", "strengthEvidence", "strengthReadyCount", "strengthSafetyCount"
            )
            CoachContext.EventKind.WORKOUT -> listOf(
                "planVersion", "workoutDayId", "completedSets", "prescribedSets",
                "completedExercises", "prescribedExercises", "completionPct",
                "durationMinutes", "hrCoverage", "completedDays", "partialDays",
                "skippedDays", "unknownDays", "openDays", "executionPct"
            )
            CoachContext.EventKind.PAIN -> listOf("exercise", "muscleGroup", "action", "regions")
            CoachContext.EventKind.BODY_MEASUREMENT -> listOf("weightKg", "waistCm", "comparableConditions")
            CoachContext.EventKind.CYCLE_CONTEXT -> listOf(
                "flow", "symptoms", "userKnownPhase", "phaseInferred", "scoreAdjustment"
            )
            CoachContext.EventKind.PLAN_CHANGE -> listOf("fromPlanVersion", "toPlanVersion", "appliedActions")
            else -> emptyList()
        }.mapNotNull { key -> event.attributes[key]?.take(160)?.let { "$key=$it" } }
        return if (structuredKeys.isEmpty()) primary else "$primary · ${structuredKeys.joinToString("; ")}"
    }

    /**
     * `occurredAtEpochSec` is always now. Confidence is 100 for reported values and 85 for
     * everything else.
     */
    private fun fact(
        input: Input,
        key: String,
        value: String,
        domain: FactDomain,
        origin: FactOrigin,
        sourceId: String?,
        evidenceIds: Set<String> = emptySet()
    ) = Fact(
        id = "${input.plan.day}-$key",
        day = input.plan.day,
        occurredAtEpochSec = input.nowEpochSec,
        domain = domain,
        key = key,
        value = value,
        origin = origin,
        sourceId = sourceId,
        sourceEpochDay = input.sourceEpochDay,
        confidencePct = if (origin == FactOrigin.REPORTED) 100 else 85,
        evidenceIds = evidenceIds
    )

    /**
     * Branch order sets precedence: a live workout, then a recent workout, then a bedtime within
     * 180 minutes. After that come no opportunity when training is done, a suppressed reassessment
     * when the gate is closed, bedtime-based training timing, and finally training with no clock.
     */
    private fun opportunity(
        input: Input,
        now: ZonedDateTime,
        bedtime: ZonedDateTime?,
        minutesToBed: Long?,
        hardRemaining: Boolean,
        trainingRemains: Boolean,
        activeWorkout: Boolean,
        recentWorkout: Boolean
    ): Opportunity? = when {
        // No evidence ids and no times, so this candidate later ranks as untimed.
        activeWorkout -> Opportunity(OpportunityType.REASSESSMENT, input.nowEpochSec, null, null,
            "Follow the live plan and use symptoms, form and heart-rate response as stop signals.",
            "The workout is active, so live response outranks later-day planning.",
            emptySet(), "Current session")
        // Best-by falls one hour and close three hours after now, not after the workout's end.
        recentWorkout -> Opportunity(OpportunityType.POST_WORKOUT_RECOVERY, input.nowEpochSec,
            input.nowEpochSec + 60 * 60, input.nowEpochSec + 180 * 60,
            "Let the completed session settle before deciding whether the day needs anything else.",
            "A completed workout needs an outcome and recovery check before more load is considered.",
            setOf("load-health-consensus-v1"), "Measured session")
        else -> {
            // Nutrient guidance is only requested when a bedtime is known. `orEmpty` turns the
            // missing case into an empty list.
            val guidance = bedtime?.let {
                NutrientResponseSystem.immediateGuidance(input.context, it.toEpochSecond())
            }.orEmpty()
            val lateCaffeine = input.context.has(CoachContext.Signal.LATE_CAFFEINE) ||
                guidance.any { it.key == "substantial_late_caffeine" || it.key == "late_caffeine_personal" }
            val alcohol = input.context.has(CoachContext.Signal.ALCOHOL) ||
                guidance.any { it.key == "presleep_alcohol" }
            when {
                // Inside 180 minutes of bed, sleep protection outranks training even when the gate
                // is open and training remains. Its best-by is 30 minutes before bed and it closes
                // at bed.
                bedtime != null && minutesToBed != null && minutesToBed in 0..180 -> {
                    val action = when {
                        lateCaffeine && alcohol ->
                            "Protect the remaining sleep window; do not add more caffeine or alcohol tonight."
                        lateCaffeine ->
                            "Protect the remaining sleep window; do not add more caffeine tonight."
                        alcohol ->
                            "Protect the remaining sleep window; avoid adding more alcohol tonight."
                        else -> "Start closing the day so the planned sleep window stays available."
                    }
                    // Each id added here must exist in `CoachEvidenceRegistry`, or the audit
                    // records an unknown-evidence error.
                    val evidence = buildSet {
                        add("sleep-athlete-individual-v1")
                        if (lateCaffeine) add("caffeine-sleep-window-v1")
                        if (alcohol) add("alcohol-nocturnal-autonomic-v1")
                    }
                    Opportunity(
                        OpportunityType.SLEEP_PROTECTION, input.nowEpochSec,
                        bedtime.minusMinutes(30).toEpochSecond(), bedtime.toEpochSecond(),
                        action,
                        "The planned sleep opportunity is approaching.",
                        evidence,
                        "Planned sleep timing"
                    )
                }
                // Reached only when bed is more than 180 minutes away or unknown.
                !trainingRemains -> null
                !input.plan.intensityAllowed -> Opportunity(OpportunityType.REASSESSMENT,
                    input.nowEpochSec, null, null,
                    "Keep the day inside the already-set easy or recovery plan.",
                    "Today's intensity gate is closed.", emptySet(), "Settled daily gate",
                    suppressed = true, suppressionReason = "Daily Truth did not authorize intensity.")
                bedtime != null && minutesToBed != null -> {
                    // The best-by point for hard work is four hours before bed.
                    val bestBy = bedtime.minusMinutes(240)
                    // Since the sleep branch already took 0..180, this covers 181..240 minutes.
                    // For example, bed 22:00 and now 18:30 gives 210 minutes, so the hard portion
                    // is suppressed. The goal adaptation is appended only when the goal plan is
                    // configured.
                    if (hardRemaining && minutesToBed <= 240) Opportunity(
                        OpportunityType.PLANNED_TRAINING, now.toEpochSecond(), bestBy.toEpochSecond(),
                        bedtime.toEpochSecond(),
                        "Keep any remaining movement easy; move the hard portion earlier on a future day." +
                            (input.plan.goalPlan.adaptation?.takeIf { input.plan.goalPlan.configured }
                                ?.let { " $it" } ?: ""),
                        "Harder, later sessions are more likely to interfere with sleep, while easy movement is a different dose.",
                        setOf("evening-exercise-dose-v1"), "Research prior",
                        suppressed = true,
                        suppressionReason = "The best-by point for a hard session has passed."
                    ) else Opportunity(
                        OpportunityType.PLANNED_TRAINING, now.toEpochSecond(),
                        if (hardRemaining) bestBy.toEpochSecond() else null,
                        bedtime.toEpochSecond(),
                        when {
                            // With hard work left and 241..360 minutes to bed, the text urges an
                            // early start. For example, now 17:00 and bed 22:30 gives 330. Beyond
                            // 360, or with no hard work, the goal's today action is used.
                            hardRemaining && minutesToBed <= 120 + 240 ->
                                "If you are doing today's planned hard session, starting soon leaves more separation before sleep."
                            else -> input.plan.goalPlan.todayAction
                                ?: "Today's planned session still fits before the sleep window."
                        },
                        "The plan is still open and the expected sleep opportunity is known.",
                        if (hardRemaining) setOf("evening-exercise-dose-v1") else emptySet(),
                        if (hardRemaining) "Research prior" else "Planned timing"
                    )
                }
                else -> Opportunity(
                    OpportunityType.PLANNED_TRAINING, input.nowEpochSec, null, null,
                    input.plan.goalPlan.todayAction ?: "Use today's planned session when it fits your schedule.",
                    "Alvovel has no reliable sleep target, so it will not invent a clock deadline.",
                    emptySet(), "Timing unavailable"
                )
            }
        }
    }

    /**
     * The first matching case wins. Calibration outranks everything, and a complete day outranks
     * wind-down. TRAINING_WINDOW_CLOSING needs hard work left and 181..360 minutes to bed. Morning
     * means before 11:00 and evening close means 18:00 or later with no training left.
     */
    private fun moment(
        input: Input,
        now: ZonedDateTime,
        minutesToBed: Long?,
        hardRemaining: Boolean,
        trainingRemains: Boolean,
        activeWorkout: Boolean,
        recentWorkout: Boolean
    ): Moment = when {
        input.plan.truth.call == DailyTruth.Call.CALIBRATING -> Moment.MODEL_SETTLING
        activeWorkout -> Moment.ACTIVE_WORKOUT
        recentWorkout -> Moment.POST_WORKOUT
        input.plan.coaching.phase == AdvancedCoach.Phase.COMPLETE -> Moment.DAY_COMPLETE
        minutesToBed != null && minutesToBed in 0..180 -> Moment.WIND_DOWN
        trainingRemains && hardRemaining && minutesToBed != null && minutesToBed in 181..360 ->
            Moment.TRAINING_WINDOW_CLOSING
        trainingRemains && now.hour < 11 -> Moment.MORNING_PLAN
        trainingRemains -> Moment.TRAINING_WINDOW
        now.hour >= 18 -> Moment.EVENING_CLOSE
        else -> Moment.NO_INTERRUPTION
    }

    private fun salience(
        input: Input,
        moment: Moment,
        opportunity: Opportunity?,
        activeWorkout: Boolean
    ): List<SalienceCandidate> {
        val candidates = mutableListOf<SalienceCandidate>()
        // Only one safety candidate is added: sick signs take precedence over pain.
        when {
            input.context.has(CoachContext.Signal.SICK_SIGNS) -> candidates += SalienceCandidate(
                "reported-sick-signs", SalienceKind.SAFETY, 100, true,
                "Symptoms outrank the plan", "The user explicitly reported sick signs."
            )
            input.context.has(CoachContext.Signal.PAIN_OR_INJURY) -> candidates += SalienceCandidate(
                "reported-pain", SalienceKind.SAFETY, 100, true,
                "Pain outranks the plan", "The user explicitly reported pain or injury context."
            )
        }
        // Priorities form the ranking: safety 100, evidence 95, live session 92, dose boundary 88,
        // opportunity 82 or 68, personal pattern 72, goal 64, general 20.
        if (input.plan.truth.call == DailyTruth.Call.CALIBRATING) candidates += SalienceCandidate(
            "evidence-settling", SalienceKind.EVIDENCE, 95, true,
            "Wait for complete evidence", "The canonical body model is not settled."
        )
        if (activeWorkout) candidates += SalienceCandidate(
            "live-session", SalienceKind.LIVE_SESSION, 92, true,
            "Live response matters now", "A workout is currently active."
        )
        if (input.plan.coaching.phase == AdvancedCoach.Phase.COMPLETE) candidates += SalienceCandidate(
            "dose-complete", SalienceKind.DOSE_BOUNDARY, 88, true,
            "The planned dose is complete", "Adding work would move beyond the settled plan."
        )
        // An opportunity with a best-by or close time ranks at 82, above a strong personal
        // pattern. An untimed one ranks at 68, below it.
        opportunity?.let {
            val timed = it.bestByEpochSec != null || it.closesAtEpochSec != null
            val actionChanging = it.suppressed || moment in setOf(
                Moment.TRAINING_WINDOW_CLOSING, Moment.WIND_DOWN, Moment.POST_WORKOUT
            )
            candidates += SalienceCandidate(
                "opportunity-${it.type.name.lowercase(Locale.US)}", SalienceKind.TIME_WINDOW,
                if (timed) 82 else 68, actionChanging,
                it.action, it.rationale, it.evidenceIds
            )
        }
        // Only STRONG findings compete for salience; weaker ones appear only as facts.
        input.plan.personalPatterns.relevantFinding
            ?.takeIf { it.confidence == PersonalPatternEngine.Confidence.STRONG }
            ?.let { finding ->
                candidates += SalienceCandidate(
                    "personal-${finding.exposure.name.lowercase(Locale.US)}-${finding.outcome.name.lowercase(Locale.US)}",
                    SalienceKind.PERSONAL_PATTERN, 72, false,
                    "Your ${finding.exposure.label.lowercase(Locale.US)} pattern is relevant",
                    finding.effectText() + " across ${finding.exposedDays} exposed and " +
                        "${finding.comparisonDays} comparison nights; association only."
                )
            }
        if (input.plan.goalPlan.configured) candidates += SalienceCandidate(
            "goal-continuity", SalienceKind.GOAL, 64, false,
            input.plan.goalPlan.todayTitle ?: input.plan.goalPlan.todayPurpose?.name ?: "Keep the goal moving",
            input.plan.goalPlan.adaptation ?: input.plan.goalPlan.weekPurpose ?:
                "Protect continuity without making up missed work."
        )
        // Always added, so the list is never empty and `assemble` always has a selected candidate.
        candidates += SalienceCandidate("settled-plan", SalienceKind.GENERAL, 20, false,
            input.plan.headline, input.plan.reason)
        return candidates.sortedWith(
            compareByDescending<SalienceCandidate> { it.priority }
                .thenByDescending { it.actionChanging }
                .thenBy { it.id }
        )
    }

    private fun overlay(
        base: CoachCommand,
        input: Input,
        moment: Moment,
        opportunity: Opportunity?,
        selected: SalienceCandidate?,
        minutesToBed: Long?
    ): CoachCommand {
        // In these cases the fallback command is returned verbatim, with no wording or recheck
        // overlay.
        if (input.context.has(CoachContext.Signal.SICK_SIGNS) ||
            input.context.has(CoachContext.Signal.PAIN_OR_INJURY) ||
            moment == Moment.MODEL_SETTLING ||
            opportunity == null
        ) return base

        // Only the four listed moments get new titles; every other moment keeps the base title.
        val title = when (moment) {
            Moment.TRAINING_WINDOW_CLOSING -> choosePhrase(input, listOf(
                "Your best training window is narrowing",
                "Make the planned session fit now",
                "Use the remaining training window deliberately"
            ))
            // That evidence id is present only when the sleep branch saw late caffeine.
            Moment.WIND_DOWN -> if ("caffeine-sleep-window-v1" in opportunity.evidenceIds)
                choosePhrase(input, listOf(
                    "Protect tonight from here",
                    "Keep the rest of tonight sleep-friendly",
                    "Close the caffeine window for tonight"
                ))
            else choosePhrase(input, listOf(
                "Protect the sleep window",
                "Make room for tonight's sleep",
                "Start closing the day"
            ))
            Moment.POST_WORKOUT -> choosePhrase(input, listOf(
                "Let today's work settle",
                "Give the session time to land",
                "Close the workout loop"
            ))
            Moment.ACTIVE_WORKOUT -> "Stay with the live plan"
            else -> base.title
        }
        // The opportunity's action replaces `doNow` only for moments where timing or a live
        // session changes what to do now.
        val action = when (moment) {
            Moment.TRAINING_WINDOW_CLOSING, Moment.WIND_DOWN, Moment.POST_WORKOUT,
            Moment.ACTIVE_WORKOUT -> opportunity.action
            else -> base.doNow
        }
        // For example, 250 minutes to bed formats as (250+15)/30*30 = 240, giving "about 4 hours
        // away".
        val why = when {
            moment == Moment.TRAINING_WINDOW_CLOSING && minutesToBed != null ->
                "Your planned sleep opportunity is about ${formatDuration(minutesToBed)} away, " +
                    "and session timing matters more as hard work moves later."
            moment == Moment.WIND_DOWN -> opportunity.rationale
            moment == Moment.POST_WORKOUT -> opportunity.rationale
            selected?.kind == SalienceKind.PERSONAL_PATTERN -> selected.reason
            else -> base.why
        }
        val transition = transitionText(moment, opportunity)
        // Target, limit and avoid are carried over from the base, which keeps the audit's dose and
        // guardrail checks clean.
        return base.copy(title = title, doNow = action, why = why, recheck = transition)
    }

    /**
     * In other moments the text depends only on whether the opportunity has a close time.
     */
    private fun transitionText(moment: Moment, opportunity: Opportunity): String = when (moment) {
        Moment.TRAINING_WINDOW_CLOSING -> "Reassess when the session starts, the hard-work " +
            "best-by point passes, or symptoms change."
        Moment.WIND_DOWN -> "Reassess tomorrow after the next complete sleep and morning signal window."
        Moment.POST_WORKOUT -> "Reassess after the session settles and again with tomorrow morning's response."
        Moment.ACTIVE_WORKOUT -> "Reassess continuously from live response and again when the session ends."
        else -> if (opportunity.closesAtEpochSec != null)
            "Reassess when this opportunity closes or new evidence arrives."
        else "Reassess when new body, workout or check-in evidence arrives."
    }

    private fun audit(
        plan: AlvovelPlan,
        base: CoachCommand,
        command: CoachCommand,
        facts: List<Fact>,
        opportunity: Opportunity?
    ): CoachDecisionAudit.Report {
        // Starts from the V3 audit of the final command and adds V4 checks. Those checks cover
        // dose and guardrail changes against the base, and intensity reopened by the word "hard"
        // when the gate is closed. They also cover evidence ids missing from the registry, facts
        // from another day, and confidence outside 0..100.
        val v3 = CoachDecisionAudit.evaluate(plan, command)
        val issues = v3.issues.toMutableList()
        if (command.target != base.target) issues += CoachDecisionAudit.Issue(
            "v4_changed_dose", CoachDecisionAudit.Severity.ERROR, "V4 changed the settled dose.")
        if (command.limit != base.limit || command.avoid != base.avoid) issues += CoachDecisionAudit.Issue(
            "v4_changed_guardrail", CoachDecisionAudit.Severity.ERROR, "V4 changed a settled guardrail.")
        if (!plan.intensityAllowed && command.target.contains("hard", ignoreCase = true) &&
            !command.target.contains("no hard", ignoreCase = true)
        ) issues += CoachDecisionAudit.Issue(
            "v4_reopened_gate", CoachDecisionAudit.Severity.ERROR, "V4 reopened a closed intensity gate.")
        (facts.flatMap { it.evidenceIds } + opportunity?.evidenceIds.orEmpty()).toSet().forEach { id ->
            if (CoachEvidenceRegistry.rule(id) == null) issues += CoachDecisionAudit.Issue(
                "v4_unknown_evidence", CoachDecisionAudit.Severity.ERROR, "Unknown evidence rule $id.")
        }
        if (facts.any { it.day != plan.day }) issues += CoachDecisionAudit.Issue(
            "v4_mixed_day", CoachDecisionAudit.Severity.ERROR, "V4 context graph mixed civil days.")
        if (facts.any { it.confidencePct !in 0..100 }) issues += CoachDecisionAudit.Issue(
            "v4_bad_confidence", CoachDecisionAudit.Severity.ERROR, "V4 fact confidence is out of range.")
        // Removes repeats that share the same code, severity and detail.
        return CoachDecisionAudit.Report(issues.distinctBy { Triple(it.code, it.severity, it.detail) })
    }

    /**
     * Covers the plan day, moment, daily call, dose values, primary opportunity, selected salience
     * id, the proposed `why` and source day. It excludes the time, title and recheck, so those
     * alone never trigger a new command. With no opportunity, the suppressed field becomes "null".
     */
    private fun fingerprint(
        input: Input,
        moment: Moment,
        primary: Opportunity?,
        salience: SalienceCandidate?,
        command: CoachCommand
    ): String {
        val raw = arrayOf(
            input.plan.day,
            moment.name,
            input.plan.truth.call.name,
            input.plan.coaching.targetExertion.toString(),
            input.plan.coaching.hardMinutes.toString(),
            primary?.type?.name.orEmpty(),
            primary?.suppressed.toString(),
            primary?.action.orEmpty(),
            salience?.id.orEmpty(),
            command.why,
            input.sourceEpochDay.orEmpty()
        ).joinToString("|")
        // Each digest byte becomes two lowercase hex digits. Only the first 20 characters (10
        // bytes) are kept.
        return MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
            .take(20)
    }

    /**
     * Closing becomes four hours before bed and wind-down becomes bedtime, each only if still
     * ahead of now. Post-workout becomes three hours from now. Every other moment has no scheduled
     * transition.
     */
    private fun transition(nowEpochSec: Long, bedtime: ZonedDateTime?, moment: Moment): Long? =
        when (moment) {
            Moment.TRAINING_WINDOW_CLOSING -> bedtime?.minusHours(4)?.toEpochSecond()
                ?.takeIf { it > nowEpochSec }
            Moment.WIND_DOWN -> bedtime?.toEpochSecond()?.takeIf { it > nowEpochSec }
            Moment.POST_WORKOUT -> nowEpochSec + 180 * 60
            else -> null
        }

    /**
     * For example, 1350 gives 22:30 today. If that is already past, the same time tomorrow is
     * used. A time equal to now stays today, giving zero minutes to bed.
     */
    private fun nextOccurrence(now: ZonedDateTime, minuteOfDay: Int): ZonedDateTime {
        val minute = minuteOfDay.coerceIn(0, 1439)
        val today = now.toLocalDate().atTime(minute / 60, minute % 60).atZone(now.zone)
        return if (today.isBefore(now)) today.plusDays(1) else today
    }

    private fun formatDuration(minutes: Long): String {
        // Rounds to the nearest 30 minutes with a minimum of 30. For example, 44 gives 30, 45
        // gives 60 ("1 hours"), and 200 gives 210 ("3 hours 30 minutes").
        val rounded = (minutes.coerceAtLeast(0)).let { ((it + 15) / 30) * 30 }.coerceAtLeast(30)
        return when {
            rounded < 60 -> "$rounded minutes"
            rounded % 60 == 0L -> "${rounded / 60} hours"
            else -> "${rounded / 60} hours 30 minutes"
        }
    }

    /**
     * Variants matching any of the last seven decision headlines are skipped unless all of them
     * were used. The day-of-year seed keeps the pick stable within a day. For example, day 41 with
     * three variants left picks index 2.
     */
    private fun choosePhrase(input: Input, variants: List<String>): String {
        val recent = input.plan.memory.decisions.takeLast(7).map { it.headline }.toSet()
        val unseen = variants.filterNot { it in recent }
        val pool = unseen.ifEmpty { variants }
        val seed = runCatching { LocalDate.parse(input.plan.day).dayOfYear }.getOrDefault(0)
        return pool[seed.mod(pool.size)]
    }
}
