/*
 * Builds a personal response ledger. For each workout start, it keeps the outcome with the highest
 * revision and pairs it with the first frozen plan for that start, the last decision for the
 * next-morning day and that day's metric provenance. Each registered experiment becomes its own
 * episode. workoutEpisode and experimentEpisode set status, confidence, confounders and learning
 * eligibility, and sameLane compares each episode's base source and calibration epoch with the
 * current ones. evaluate then sorts all episodes and audits them, so the result depends only on
 * its arguments and the constant sets.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.MetricProvenance
import app.alvovel.data.ReactionRead
import java.time.LocalDate
import java.util.Locale

/**
 * Derives a per-response ledger from workout outcomes and registered experiments.
 * For each workout only the outcome with the highest revision is used.
 */
object PersonalResponseEngine {
    /**
     * Stamped into every State through the default parameter, including EMPTY.
     */
    private const val MODEL_VERSION = 1

    /**
     * Workout episodes never receive BENEFICIAL or NEUTRAL, and experiment episodes never receive
     * ABSORBED; each builder chooses from its own subset.
     */
    enum class Status { PENDING, ABSORBED, BENEFICIAL, NEUTRAL, ADVERSE, INCONCLUSIVE, WITHHELD }
    /**
     * STRONG is reachable only for eligible experiments whose evidence quality is "strong";
     * workout episodes reach at most MODERATE.
     */
    enum class Confidence { FORMING, LIMITED, MODERATE, STRONG }
    enum class Kind { WORKOUT, REGISTERED_EXPERIMENT }

    /**
     * Self-reported values such as reported_rpe, reaction and adherence carry null source and
     * epoch, while measured values carry the episode's normalised lane.
     */
    data class Evidence(
        val key: String,
        val value: String,
        val sourceId: String?,
        val sourceEpochDay: String?,
    )

    /**
     * The id prefix ("workout:" or "experiment:") keeps the two kinds apart in the duplicate-id
     * audit; outcomeDay is null for a workout without a next morning.
     */
    data class Episode(
        val id: String,
        val kind: Kind,
        val exposureDay: String,
        val outcomeDay: String?,
        val title: String,
        val status: Status,
        val summary: String,
        val sourceId: String?,
        val sourceEpochDay: String?,
        val confidence: Confidence,
        val confounders: List<String>,
        val evidence: List<Evidence>,
        val eligibleForLearning: Boolean,
        val appliesToCurrentLane: Boolean,
    )

    /**
     * EMPTY reports auditPassed true because an empty ledger has nothing that can fail the audit.
     */
    data class State(
        val episodes: List<Episode>,
        val latest: Episode?,
        val learnableEpisodes: Int,
        val auditPassed: Boolean,
        val modelVersion: Int = MODEL_VERSION,
    ) { companion object { val EMPTY = State(emptyList(), null, 0, true) } }

    fun evaluate(
        ledger: CoachValidation.LedgerState,
        experiments: List<CoachExperimentMemory>,
        provenance: List<MetricProvenance>,
        currentDay: String,
        currentSourceId: String?,
        currentSourceEpochDay: String?,
        currentContext: CoachContext = CoachContext.EMPTY,
        currentReaction: ReactionRead? = null,
    ): State {
        // groupBy never yields an empty group, so maxBy always finds a record; on a revision tie,
        // maxBy keeps the first record in ledger order.
        val latestOutcomes = ledger.workoutOutcomes
            .groupBy { it.workoutStartTs }
            .values
            .mapNotNull { support -> support.maxBy { it.revision } }
        // The decision lookup runs only when nextMorningDay is set; if several decisions share
        // that day, the last one in ledger order is used.
        val workouts = latestOutcomes.map { outcome ->
            val frozen = ledger.workoutPlans.firstOrNull {
                it.workoutStartTs == outcome.workoutStartTs
            }
            val nextDecision = outcome.nextMorningDay?.let { day ->
                ledger.decisions.lastOrNull { it.day == day }
            }
            val nextProvenance = provenance.filter { it.day == outcome.nextMorningDay }
            workoutEpisode(
                outcome,
                frozen,
                nextDecision,
                nextProvenance,
                currentDay,
                currentContext,
                currentSourceId,
                currentSourceEpochDay,
                currentReaction,
            )
        }
        val experimentEpisodes = experiments.map { experiment ->
            experimentEpisode(experiment, currentDay, currentSourceId, currentSourceEpochDay)
        }
        // Days are compared as strings, which is chronological for the ISO dates parsed elsewhere;
        // ties fall back to id so the order and the latest episode are deterministic.
        val episodes = (workouts + experimentEpisodes)
            .sortedWith(compareBy<Episode> { it.outcomeDay ?: it.exposureDay }.thenBy { it.id })
        // Non-eligible episodes pass automatically; for eligible ones this cross-checks the
        // eligibility rules in workoutEpisode and experimentEpisode.
        val positivelyLabelled = episodes.all { episode ->
            !episode.eligibleForLearning ||
                (episode.status in learningStatuses &&
                    episode.sourceId != null &&
                    episode.sourceEpochDay != null &&
                    episode.confounders.isEmpty())
        }
        // Workout ids cannot collide because outcomes were grouped by start timestamp, so a
        // duplicate id can only come from two experiments sharing an id.
        return State(
            episodes = episodes,
            latest = episodes.lastOrNull(),
            learnableEpisodes = episodes.count { it.eligibleForLearning },
            auditPassed = episodes.map { it.id }.distinct().size == episodes.size &&
                positivelyLabelled,
        )
    }

    /**
     * morningReadingsSeparated needs "sleep" plus at least one of the other three keys among
     * these.
     */
    private val requiredMorningKeys = setOf("sleep", "hrv", "rhr", "recovery")
    /**
     * Matched in upper-snake form against decision context signals and current signal names, then
     * shown lower-cased with spaces, e.g. SLEEP_DISRUPTION becomes "sleep disruption".
     */
    private val confoundingSignals = setOf(
        "SICK_SIGNS",
        "PAIN_OR_INJURY",
        "TRAVEL",
        "ALCOHOL",
        "SLEEP_DISRUPTION",
    )
    /**
     * Used only by the audit in evaluate.
     */
    private val learningStatuses = setOf(
        Status.ABSORBED,
        Status.BENEFICIAL,
        Status.NEUTRAL,
        Status.ADVERSE,
    )

    private fun workoutEpisode(
        outcome: CoachValidation.WorkoutOutcomeRecord,
        frozen: CoachValidation.WorkoutPlanRecord?,
        nextDecision: CoachValidation.DecisionRecord?,
        nextProvenance: List<MetricProvenance>,
        currentDay: String,
        currentContext: CoachContext,
        currentSourceId: String?,
        currentSourceEpochDay: String?,
        currentReaction: ReactionRead?,
    ): Episode {
        // A blank or "unknown" id is treated as missing before it is reduced to its base source,
        // so such a lane withholds the episode instead of comparing.
        val frozenSource = frozen?.sourceId?.takeKnown()?.baseSource()
        val outcomeSource = outcome.sourceId?.takeKnown()?.baseSource()
        val frozenEpoch = frozen?.sourceEpochDay
        val outcomeEpoch = outcome.sourceEpochDay
        // Each mismatch flag needs both sides present; missing sides are handled by the second
        // withheld branch instead.
        val sourceMismatch = frozenSource != null && outcomeSource != null &&
            frozenSource != outcomeSource
        val epochMismatch = frozenEpoch != null && outcomeEpoch != null &&
            frozenEpoch != outcomeEpoch
        val nextDecisionSource = nextDecision?.sourceId?.baseSource()
        val decisionSourceMismatch = nextDecisionSource != null &&
            nextDecisionSource != outcomeSource
        val nextDecisionEpoch = nextDecision?.sourceEpochDay
        val decisionEpochMismatch = nextDecisionEpoch != null &&
            outcomeEpoch != null && nextDecisionEpoch != outcomeEpoch

        // Only required next-morning metrics take part in the lane and timing checks; other
        // provenance for that day is ignored.
        val required = nextProvenance.filter { it.metricKey in requiredMorningKeys }
        // A required next-morning metric from another base source or calibration epoch breaks the lane.
        val laneMismatch = required.isNotEmpty() && (
            (outcomeSource != null && required.any { it.sourceId.baseSource() != outcomeSource }) ||
                (outcomeEpoch != null && required.mapNotNull { it.sourceEpochDay }.any { it != outcomeEpoch })
            )
        // Sleep with HRV, both timestamped, passes; sleep alone, or any required reading without a
        // start or end time, fails.
        val morningReadingsSeparated = outcome.nextMorningDay != null &&
            required.any { it.metricKey == "sleep" } &&
            required.any { it.metricKey in setOf("hrv", "rhr", "recovery") } &&
            required.all { it.observedStartEpochSec != null || it.observedEndEpochSec != null }
        val decisionConfounders = nextDecision?.contextSignals.orEmpty()
            .filter { it in confoundingSignals }
        // Today's context and reaction read apply only when the follow-up morning is today, so
        // older episodes do not change with today's check-in.
        val currentOutcomeContext = outcome.nextMorningDay == currentDay
        val currentConfounders = when {
            !currentOutcomeContext -> emptyList()
            else -> currentContext.signals
                .map { it.name }
                .filter { it in confoundingSignals }
        }
        // Symptoms are a comma list: "mild, High" yields one label, and "high,moderate" yields two
        // identical labels that distinct later collapses.
        val currentConfounderEvents = when {
            !currentOutcomeContext -> emptyList()
            else -> currentContext.events(CoachContext.EventKind.CYCLE_CONTEXT)
                .mapNotNull { it.attributes["symptoms"] }
                .flatMap { it.split(',') }
                .map { it.trim().uppercase(Locale.US) }
                .filter { it in setOf("MODERATE", "HIGH") }
                .map { "reported menstrual symptoms" }
        }
        // distinct runs before formatting, so the same signal from the decision and from today's
        // context is listed once.
        val confounders = (decisionConfounders + currentConfounders + currentConfounderEvents)
            .distinct().map { it.lowercase(Locale.US).replace('_', ' ') }
        val reactionConfounded = currentOutcomeContext &&
            (currentReaction?.status == ReactionRead.Status.WATCH ||
                currentReaction?.status == ReactionRead.Status.SLOW)
        // An unrecognised response state falls back to INSUFFICIENT, which ends as INCONCLUSIVE
        // unless an earlier status branch applies.
        val state = runCatching {
            AdaptationReceipt.State.valueOf(outcome.responseState)
        }.getOrDefault(AdaptationReceipt.State.INSUFFICIENT)
        // Unparseable days become null, which withholds only complete outcomes through the
        // follow-up-date check.
        val outcomeDate = runCatching { LocalDate.parse(outcome.day) }.getOrNull()
        val followUpDate = runCatching { outcome.nextMorningDay?.let(LocalDate::parse) }.getOrNull()

        // The first matching branch wins, so only one reason is shown; the frozen check comes
        // first so later branches can read frozen's fields.
        val withheldReason = when {
            frozen == null -> "No frozen starting recommendation was saved."
            frozenSource == null || outcomeSource == null || frozenEpoch == null ||
                outcomeEpoch == null -> "The recommendation or follow-up is missing a traceable wearable calibration lane."
            frozen.recordedAtEpochSec > outcome.workoutStartTs ->
                "The starting recommendation was recorded after the workout began."
            // An outcome and next morning on the same day fail because isAfter is strict;
            // incomplete outcomes skip this and the provenance check and can stay PENDING.
            outcome.complete && (outcomeDate == null || followUpDate == null || !followUpDate.isAfter(outcomeDate)) ->
                "The follow-up is not later than the workout exposure."
            sourceMismatch || decisionSourceMismatch || laneMismatch ->
                "The recommendation and follow-up came from different wearable lanes."
            epochMismatch || decisionEpochMismatch -> "The calibration epoch changed before the response was complete."
            outcome.complete && !morningReadingsSeparated ->
                "The next-morning measurements do not have enough timing and source provenance for learning."
            else -> null
        }

        // Branch order sets precedence: withheld beats pain, pain beats an incomplete outcome, and
        // confounders beat any response state.
        val status = when {
            withheldReason != null -> Status.WITHHELD
            outcome.painReported == true -> Status.ADVERSE
            !outcome.complete || state == AdaptationReceipt.State.PENDING -> Status.PENDING
            confounders.isNotEmpty() -> Status.INCONCLUSIVE
            // A WATCH state becomes ADVERSE only when today's reaction read is SLOW; the reaction
            // status is considered only for today's follow-up, since otherwise no reaction is
            // considered.
            state == AdaptationReceipt.State.WATCH && currentOutcomeContext &&
                currentReaction?.status == ReactionRead.Status.SLOW -> Status.ADVERSE
            // A within-pattern response is not called absorbed while today's reaction read is
            // WATCH or SLOW.
            state == AdaptationReceipt.State.WITHIN_PATTERN &&
                reactionConfounded -> Status.INCONCLUSIVE
            state == AdaptationReceipt.State.WITHIN_PATTERN -> Status.ABSORBED
            // A WATCH state without a SLOW read today reaches the final branch and becomes
            // INCONCLUSIVE.
            state == AdaptationReceipt.State.HIGHER_COST ||
                state == AdaptationReceipt.State.CAUTION -> Status.ADVERSE
            else -> Status.INCONCLUSIVE
        }
        // The when must cover every Status; the BENEFICIAL and NEUTRAL arm keeps it exhaustive.
        val summary = when (status) {
            Status.PENDING -> "The session is saved. Alvovel is waiting for a complete, traceable next morning."
            // The non-null assertion holds because WITHHELD is chosen only when withheldReason is
            // set.
            Status.WITHHELD -> "${withheldReason!!} Alvovel will not learn across that boundary."
            Status.ABSORBED -> "The measured next-morning response stayed within your same-source personal pattern. " +
                "This describes one response; it does not prove adaptation."
            Status.ADVERSE ->
                if (outcome.painReported == true) {
                    "Pain was reported after this session. Alvovel records the safety signal but cannot determine whether the workout caused an injury."
                } else {
                    "Multiple response domains showed a higher cost than your same-source personal pattern. " +
                        "Treat this as a dose-response observation, not a diagnosis."
                }
            // Confounders take precedence over a reaction disagreement when choosing the
            // inconclusive wording.
            Status.INCONCLUSIVE -> when {
                confounders.isNotEmpty() -> "The response is inconclusive because ${confounders.joinToString()} could also explain the next morning."
                reactionConfounded -> "Wearable signals and your alertness check did not agree, so Alvovel will not call this dose absorbed yet."
                else -> "The response was measured, but it is not yet clear enough to change personal coaching."
            }
            Status.BENEFICIAL, Status.NEUTRAL -> outcome.responseSummary
        }

        // Compares the normalised outcome lane, not the frozen plan's lane, with the current lane.
        val sameLane = sameLane(
            outcomeSource, outcomeEpoch,
            currentSourceId, currentSourceEpochDay
        )
        // Pain makes an episode ADVERSE but never learnable; reaction-confounded or WATCH outcomes
        // are INCONCLUSIVE and therefore excluded too.
        val eligible = status in setOf(Status.ABSORBED, Status.ADVERSE) &&
            outcome.painReported != true && confounders.isEmpty() && withheldReason == null
        // Confidence here is capped at MODERATE, and only learnable episodes reach it.
        val confidence = when {
            status == Status.PENDING -> Confidence.FORMING
            status == Status.WITHHELD || status == Status.INCONCLUSIVE -> Confidence.LIMITED
            eligible -> Confidence.MODERATE
            else -> Confidence.LIMITED
        }
        // Evidence order is plan, dose, next morning, RPE, then reaction; e.g. 45 minutes at
        // exertion 7.8 reads "45 min · Exertion 7" because toInt truncates.
        val evidence = buildList {
            frozen?.let { add(Evidence("frozen_plan", outcome.plannedTarget, frozenSource, frozenEpoch)) }
            add(Evidence(
                "completed_dose",
                "${outcome.completedDurationMinutes} min" +
                    (outcome.completedSessionExertion?.let { " · Exertion ${it.toInt()}" } ?: ""),
                outcomeSource,
                outcomeEpoch,
            ))
            outcome.nextMorningDay?.let { add(Evidence("next_morning", it, outcomeSource, outcomeEpoch)) }
            outcome.reportedDifficulty?.let { add(Evidence("reported_rpe", "$it/10", null, null)) }
            // Reaction evidence appears only for today's follow-up with a median, e.g. 312.6 ms
            // with status SLOW reads "312 ms · slow".
            currentReaction?.takeIf { outcome.nextMorningDay == currentDay && it.todayMedianMs != null }
                ?.let { read ->
                    read.todayMedianMs?.let { add(Evidence(
                        "reaction", "${it.toInt()} ms · ${read.status.name.lowercase(Locale.US)}", null, null
                    )) }
                }
        }
        return Episode(
            id = "workout:${outcome.workoutStartTs}",
            kind = Kind.WORKOUT,
            exposureDay = outcome.day,
            outcomeDay = outcome.nextMorningDay,
            title = "${outcome.responseSport()} response",
            status = status,
            summary = summary,
            sourceId = outcomeSource,
            sourceEpochDay = outcomeEpoch,
            confidence = confidence,
            confounders = confounders,
            evidence = evidence,
            eligibleForLearning = eligible,
            appliesToCurrentLane = sameLane,
        )
    }

    /**
     * Tags are matched by substring on the lower-cased status tag, so the tag may carry extra text
     * around each keyword.
     */
    private fun experimentEpisode(
        experiment: CoachExperimentMemory,
        currentDay: String,
        currentSourceId: String?,
        currentSourceEpochDay: String?,
    ): Episode {
        val tag = experiment.statusTag.lowercase(Locale.US)
        val source = experiment.sourceId?.baseSource()
        val start = experiment.startDay?.let { day -> runCatching { LocalDate.parse(day) }.getOrNull() }
        val end = experiment.endDay?.let { day -> runCatching { LocalDate.parse(day) }.getOrNull() }
        val current = runCatching { LocalDate.parse(currentDay) }.getOrNull()
        val verdict = tag.contains("likely_helped") || tag.contains("likely_hurt") ||
            tag.contains("no_meaningful_difference")
        // The source-stability and "withheld" checks apply to every tag; the lane and window
        // checks apply only to verdict tags. end cannot be null when the last check runs, because
        // the check before it already caught that. An end day equal to today counts as complete.
        val withheld = when {
            !experiment.sourceStable || tag.contains("withheld") -> "The experiment crossed a wearable or protocol boundary."
            verdict && (source == null || experiment.sourceEpochDay == null) -> "The result is missing a traceable wearable calibration lane."
            verdict && (start == null || end == null || !end.isAfter(start)) ->
                "The experiment result does not have a valid prospective time window."
            verdict && (current == null || end!!.isAfter(current)) ->
                "The experiment outcome window has not completed yet."
            else -> null
        }
        // likely_helped is tested first, so a tag containing both verdicts resolves to BENEFICIAL;
        // "active" or "forming" without a verdict is PENDING.
        val status = when {
            withheld != null -> Status.WITHHELD
            tag.contains("likely_helped") -> Status.BENEFICIAL
            tag.contains("likely_hurt") -> Status.ADVERSE
            tag.contains("no_meaningful_difference") -> Status.NEUTRAL
            tag.contains("active") || tag.contains("forming") -> Status.PENDING
            else -> Status.INCONCLUSIVE
        }
        // Counts are pluralised, e.g. 1 gives "1 confounded pair" and 3 gives "3 protocol
        // violations"; any entry blocks eligibility.
        val confounders = buildList {
            if (experiment.excludedPairs > 0) add("${experiment.excludedPairs} confounded pair${if (experiment.excludedPairs == 1) "" else "s"}")
            if (experiment.protocolViolations > 0) add("${experiment.protocolViolations} protocol violation${if (experiment.protocolViolations == 1) "" else "s"}")
        }
        // Eligibility also needs a complete protocol, so a verdict from an incomplete protocol is
        // shown but not learned from.
        val eligible = experiment.protocolComplete && experiment.sourceStable &&
            source != null && experiment.sourceEpochDay != null &&
            confounders.isEmpty() && status in setOf(
            Status.BENEFICIAL, Status.NEUTRAL, Status.ADVERSE
        )
        return Episode(
            id = "experiment:${experiment.id}",
            kind = Kind.REGISTERED_EXPERIMENT,
            exposureDay = experiment.startDay ?: "unknown",
            outcomeDay = if (status == Status.PENDING) currentDay else experiment.endDay,
            title = experiment.title,
            status = status,
            summary = withheld?.let { "$it Alvovel will not learn from this result." }
                ?: experiment.detail,
            sourceId = source,
            sourceEpochDay = experiment.sourceEpochDay,
            confidence = when {
                // Evidence quality is compared case-sensitively; a pending experiment is never
                // eligible, so it falls through to FORMING.
                experiment.evidenceQuality == "strong" && eligible -> Confidence.STRONG
                experiment.evidenceQuality == "moderate" && eligible -> Confidence.MODERATE
                status == Status.PENDING -> Confidence.FORMING
                else -> Confidence.LIMITED
            },
            confounders = confounders,
            evidence = listOf(
                Evidence("paired_cycles", "${experiment.pairedCycles}", source, experiment.sourceEpochDay),
                Evidence("adherence", "${experiment.adherencePct}%", null, null),
            ),
            eligibleForLearning = eligible,
            appliesToCurrentLane = sameLane(source, experiment.sourceEpochDay, currentSourceId, currentSourceEpochDay),
        )
    }

    /**
     * Both sources and both epochs must be present, with equal base sources and equal epochs; a
     * null on either side gives false.
     */
    private fun sameLane(
        leftSource: String?,
        leftEpoch: String?,
        rightSource: String?,
        rightEpoch: String?,
    ): Boolean {
        if (leftSource == null || rightSource == null) return false
        if (leftSource.baseSource() != rightSource.baseSource()) return false
        return leftEpoch != null && rightEpoch != null && leftEpoch == rightEpoch
    }

    /**
     * A "detected" sport in any case is titled "Activity", giving "Activity response".
     */
    private fun CoachValidation.WorkoutOutcomeRecord.responseSport(): String =
        if (sport.equals("detected", ignoreCase = true)) "Activity" else sport

    /**
     * Returns null for blank text or "unknown" in any case, so callers treat both as a missing
     * source.
     */
    private fun String.takeKnown(): String? =
        takeIf { it.isNotBlank() && !it.equals("unknown", ignoreCase = true) }

    private fun String.baseSource() = BodySourceIds.baseSource(this)
}
