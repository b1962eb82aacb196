/*
 * Builds, for one day, an evidence graph behind an already settled training plan, along with
 * ranked hypotheses, outcome closures, at most one follow-up question and a few short insights.
 * assemble is the only public entry point. It adds the decision node first, then ledger inputs,
 * reported context signals, recent workouts, hypotheses from pattern findings, experiments, and
 * response episodes with matching prior decisions. Each of these is joined by an edge to the
 * decision or to an outcome node. Nodes are keyed by id, so a repeated id replaces the earlier
 * node. The question and the insights are derived last from the finished graph, and
 * State.auditPassed checks that every edge and insight id resolves and that tracked supporting
 * evidence is fresh with known provenance.
 */
package app.alvovel.analytics

import app.alvovel.analytics.AlvovelIntelligence.Kind
import app.alvovel.analytics.AlvovelIntelligence.Surface
import app.alvovel.analytics.AlvovelIntelligence.Tone
import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.WorkoutResponseRead
import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.math.roundToInt

object BodyIntelligenceEngine {
    /**
     * Becomes the default State.modelVersion and is printed in the promptSummary header.
     */
    private const val MODEL_VERSION = 2

    /**
     * A reported signal in this set gets a CONSTRAINS edge to the decision instead of
     * CONTEXTUALIZES.
     */
    private val SAFETY_SIGNALS = setOf(
        CoachContext.Signal.SICK_SIGNS,
        CoachContext.Signal.PAIN_OR_INJURY,
    )
    /**
     * Signals reported today that appear here are listed as confounders on each hypothesis, unless
     * the signal matches that hypothesis's own exposure.
     */
    private val CONFOUNDING_SIGNALS = setOf(
        CoachContext.Signal.SICK_SIGNS,
        CoachContext.Signal.PAIN_OR_INJURY,
        CoachContext.Signal.HIGH_STRESS,
        CoachContext.Signal.HIGH_SORENESS,
        CoachContext.Signal.SLEEP_DISRUPTION,
        CoachContext.Signal.TRAVEL,
        CoachContext.Signal.HARD_SESSION,
        CoachContext.Signal.UNDER_FUELED,
        CoachContext.Signal.HYDRATION_RISK,
        CoachContext.Signal.LATE_CAFFEINE,
        CoachContext.Signal.ALCOHOL,
        CoachContext.Signal.LATE_OR_HEAVY_MEAL,
    )

    /**
     * Timestamps default to nowEpochSec, which also anchors the 14-day workout window and the
     * 24-hour question check. zone turns day strings and workout start times into local dates.
     * When dailyEvidence is null, input nodes fall back to the device id and get a confidence
     * based on their ledger use.
     */
    fun assemble(
        plan: AlvovelPlan,
        day: DailyMetric,
        workouts: List<WorkoutRow>,
        patterns: PersonalPatternEngine.State,
        experiments: List<CoachExperimentMemory>,
        memory: CoachMemoryState,
        workoutResponse: WorkoutResponseRead?,
        nowEpochSec: Long,
        personalResponse: PersonalResponseEngine.State = PersonalResponseEngine.State.EMPTY,
        dailyEvidence: DailyEvidenceContract? = null,
        zone: ZoneId = ZoneId.systemDefault(),
    ): State {
        // In an insertion-ordered map, re-adding an existing id replaces the node but keeps its
        // first position, so node ids are unique by construction.
        val nodes = linkedMapOf<String, Node>()
        val edges = mutableListOf<Edge>()
        // Per-day inputs, context signals, same-day workouts and hypotheses all point their edges
        // at this id.
        val decisionId = "decision:${day.day}"

        // Replaces any node already stored under the same id without any warning.
        fun add(node: Node) { nodes[node.id] = node }

        add(
            Node(
                id = decisionId,
                kind = NodeKind.DECISION,
                origin = Origin.DERIVED,
                day = day.day,
                timestampEpochSec = nowEpochSec,
                label = "Settled training decision",
                value = "${plan.directive.name}: ${plan.headline}",
                sourceId = day.deviceId,
                confidence = plan.confidence.toGraphConfidence(),
            )
        )
        // Only AVAILABLE ledger entries become nodes, so an input with any other status leaves no
        // node or edge behind.
        plan.inputLedger.entries.filter { it.status == CoachInputLedger.Status.AVAILABLE }.forEach { input ->
            val inputId = "input:${day.day}:${input.key}"
            // evidenceKey renames ledger keys to metric keys, so "resting_hr" is looked up as
            // "rhr". The value is null when there is no contract or no matching metric.
            val evidence = dailyEvidence?.metric(evidenceKey(input.key))
            add(
                Node(
                    id = inputId,
                    kind = when (input.origin) {
                        CoachInputLedger.Origin.MEASURED -> NodeKind.MEASUREMENT
                        CoachInputLedger.Origin.REPORTED -> NodeKind.CONTEXT
                        CoachInputLedger.Origin.DERIVED -> NodeKind.SCORE
                        CoachInputLedger.Origin.LEARNED -> NodeKind.PATTERN
                    },
                    origin = input.origin.toGraphOrigin(),
                    day = day.day,
                    timestampEpochSec = dayEpoch(day.day, zone),
                    label = input.label,
                    value = input.value,
                    sourceId = evidence?.sourceId ?: day.deviceId,
                    confidence = evidence?.confidence?.toGraphConfidence() ?: if (
                        input.use == CoachInputLedger.Use.DECISION
                    ) Confidence.MODERATE else Confidence.LOW,
                    freshness = evidence?.freshness ?: DailyEvidenceFreshness.UNKNOWN,
                    qualityFlags = evidence?.qualityFlags.orEmpty(),
                    provenanceSourceIds = evidence?.basisSourceIds.orEmpty(),
                    evidenceTracked = evidence != null,
                    observedStartEpochSec = evidence?.observedAtStartEpochSec,
                    observedEndEpochSec = evidence?.observedAtEndEpochSec,
                    importedAtEpochSec = evidence?.importedAtEpochSec,
                    sourceEpochDay = evidence?.sourceEpochDay,
                    observationPrecision = evidence?.observationPrecision?.storageValue ?: "unknown",
                )
            )
            // Only DECISION-use inputs SUPPORT the decision, and only SUPPORTS edges are held to
            // the freshness and provenance checks in Graph.auditPassed.
            edges += Edge(
                fromId = inputId,
                toId = decisionId,
                relation = if (input.use == CoachInputLedger.Use.DECISION) {
                    Relation.SUPPORTS
                } else {
                    Relation.CONTEXTUALIZES
                },
                rationale = input.detail,
            )
        }
        // Each reported signal becomes a context node labelled from its enum name, so SICK_SIGNS
        // reads "Sick signs".
        plan.coachContext.signals.forEach { signal ->
            val id = "context:${day.day}:${signal.name}"
            add(
                Node(
                    id = id,
                    kind = NodeKind.CONTEXT,
                    origin = Origin.REPORTED,
                    day = day.day,
                    timestampEpochSec = nowEpochSec,
                    label = signal.name.lowercase(Locale.US).replace('_', ' ').replaceFirstChar { it.uppercase() },
                    value = "Explicitly reported",
                    confidence = Confidence.MODERATE,
                )
            )
            // Safety signals such as pain or illness are marked as constraints on the decision,
            // while every other signal only contextualizes it.
            edges += Edge(
                id,
                decisionId,
                if (signal in SAFETY_SIGNALS) Relation.CONSTRAINS else Relation.CONTEXTUALIZES,
                "Reported context stays separate from measured physiology.",
            )
        }

        // Keeps sessions that ended within the last 14 days (1,209,600 s), not after now, and that
        // have a positive duration. They are sorted by end time and capped at the latest 20, so
        // the newest session is last, which selectQuestion depends on.
        val recentWorkouts = workouts.filter {
            it.endTs >= nowEpochSec - 14 * 86_400L && it.endTs <= nowEpochSec && it.endTs > it.startTs
        }.sortedBy { it.endTs }.takeLast(20)
        // The id uses device and start time, so two rows from one device with the same start
        // collapse into a single node, and the later row wins.
        recentWorkouts.forEach { workout ->
            val id = "workout:${workout.deviceId}:${workout.startTs}"
            // The calendar day comes from the start time in zone, so a session that crosses
            // midnight counts on the day it started.
            val workoutDay = Instant.ofEpochSecond(workout.startTs).atZone(zone).toLocalDate().toString()
            // For example, durationS 2700 with strain 12.4 and avgHr 140 gives "45 min · Exertion
            // 12 · avg HR 140". With all three fields null the value is "Recorded session".
            add(
                Node(
                    id = id,
                    kind = NodeKind.WORKOUT,
                    origin = Origin.MEASURED,
                    day = workoutDay,
                    timestampEpochSec = workout.endTs,
                    label = workout.sport,
                    value = listOfNotNull(
                        workout.durationS?.div(60.0)?.roundToInt()?.let { "$it min" },
                        workout.strain?.let { "Exertion ${it.roundToInt()}" },
                        workout.avgHr?.let { "avg HR $it" },
                    ).joinToString(" · ").ifBlank { "Recorded session" },
                    sourceId = workout.deviceId,
                    confidence = if (workout.strain != null) Confidence.MODERATE else Confidence.LOW,
                )
            )
            // Only sessions that started on the decision day get an edge. Older sessions remain as
            // unlinked nodes.
            if (workoutDay == day.day) {
                edges += Edge(
                    id,
                    decisionId,
                    Relation.CONTEXTUALIZES,
                    "A recorded session changes today's accumulated dose and coaching phase.",
                )
            }
        }

        // Hypotheses are built before experiments so that the experiment loop can link each
        // experiment to a hypothesis id.
        val hypotheses = buildHypotheses(patterns, experiments, plan.coachContext)
        hypotheses.forEach { hypothesis ->
            val id = "hypothesis:${hypothesis.id}"
            add(
                Node(
                    id = id,
                    kind = NodeKind.PATTERN,
                    origin = Origin.LEARNED,
                    day = day.day,
                    timestampEpochSec = nowEpochSec,
                    label = hypothesis.title,
                    value = hypothesis.statement,
                    sourceId = hypothesis.sourceId,
                    confidence = hypothesis.confidence,
                )
            )
            edges += Edge(
                id,
                decisionId,
                Relation.CONTEXTUALIZES,
                "Personal learning may explain the plan but cannot override today's safety gate.",
            )
        }

        // Every experiment becomes a node whatever its status. Its confidence comes from
        // substrings in the status tag.
        experiments.forEach { experiment ->
            val id = "experiment:${experiment.id}"
            add(
                Node(
                    id = id,
                    kind = NodeKind.EXPERIMENT,
                    origin = Origin.LEARNED,
                    day = day.day,
                    timestampEpochSec = nowEpochSec,
                    label = experiment.title,
                    value = experiment.detail,
                    sourceId = experiment.sourceId,
                    confidence = experiment.statusTag.toExperimentConfidence(),
                )
            )
            // Picks the hypothesis whose title shares the most tokens with the experiment title,
            // and the first one wins a tie. For example, "Evening caffeine and sleep" and "Evening
            // caffeine timing" share {evening, caffeine}, an overlap of 2, because "and" is too
            // short and "timing" is a stop word. A zero overlap produces no edge.
            hypotheses.maxByOrNull { tokenOverlap(it.title, experiment.title) }
                ?.takeIf { tokenOverlap(it.title, experiment.title) > 0 }
                ?.let { hypothesis ->
                    edges += Edge(
                        id,
                        "hypothesis:${hypothesis.id}",
                        Relation.TESTS,
                        "A registered N-of-1 protocol tests this association with explicit controls.",
                    )
                }
        }

        // Closures come from the latest response episodes or, when there are no episodes, from the
        // reported workout response.
        val closures = buildClosures(personalResponse, workoutResponse)
        closures.forEach { closure ->
            val outcomeId = "outcome:${closure.id}"
            // The lookup is null for the reported-response closure, so that closure gets no
            // evidence nodes and its outcome falls back to the device id.
            val episode = personalResponse.episodes.firstOrNull { it.id == closure.id }
            episode?.evidence.orEmpty().forEach { metric ->
                val evidenceId = responseEvidenceId(episode!!.id, metric.key)
                // Metric keys starting with "reported" are treated as reported context. All other
                // keys are treated as measurements.
                val contextual = metric.key.startsWith("reported")
                // The node is dated on the outcome day when one exists, otherwise on the exposure
                // day.
                add(Node(
                    id = evidenceId,
                    kind = if (contextual) NodeKind.CONTEXT else NodeKind.MEASUREMENT,
                    origin = if (contextual) Origin.REPORTED else Origin.MEASURED,
                    day = episode.outcomeDay ?: episode.exposureDay,
                    timestampEpochSec = nowEpochSec,
                    label = metric.key.replace('_', ' ').replaceFirstChar { it.uppercase() },
                    value = metric.value,
                    sourceId = metric.sourceId,
                    confidence = episode.confidence.toGraphConfidence(),
                ))
                edges += Edge(
                    evidenceId,
                    outcomeId,
                    Relation.CONTEXTUALIZES,
                    "This retained observation belongs to the response episode; it does not prove the recommendation caused the outcome.",
                )
            }
            // The outcome node is added after the edges that target it. This order is harmless
            // because edges are only checked against nodes in the final audit. LEARNED closures
            // get MODERATE confidence and all others LOW.
            add(
                Node(
                    id = outcomeId,
                    kind = NodeKind.OUTCOME,
                    origin = Origin.DERIVED,
                    day = day.day,
                    timestampEpochSec = nowEpochSec,
                    label = closure.title,
                    value = closure.summary,
                    sourceId = episode?.sourceId ?: day.deviceId,
                    confidence = if (closure.status == ClosureStatus.LEARNED) Confidence.MODERATE else Confidence.LOW,
                )
            )
            // Scans the decisions from the end of the list and takes the first match. For an
            // episode, the day must equal the exposure day and the base sources must agree, so an
            // episode without a source never matches. For the fallback, the match needs an earlier
            // day by string comparison, which orders ISO dates by date, and the exact device id.
            memory.decisions.asReversed().firstOrNull { decision ->
                if (episode != null) {
                    decision.day == episode.exposureDay &&
                        episode.sourceId != null &&
                        BodySourceIds.baseSource(decision.sourceId) == BodySourceIds.baseSource(episode.sourceId)
                } else {
                    decision.day < day.day && decision.sourceId == day.deviceId
                }
            }?.let { decision ->
                val id = "prior-decision:${decision.day}"
                // The id depends only on the day, so closures that match the same prior decision
                // share one node and each adds its own FOLLOWED_BY edge.
                add(
                    Node(
                        id = id,
                        kind = NodeKind.DECISION,
                        origin = Origin.DERIVED,
                        day = decision.day,
                        timestampEpochSec = decision.timestampEpochSec,
                        label = "Prior settled decision",
                        value = "${decision.directive}: ${decision.headline}",
                        sourceId = decision.sourceId,
                        confidence = Confidence.MODERATE,
                    )
                )
                edges += Edge(
                    id,
                    outcomeId,
                    Relation.FOLLOWED_BY,
                    "The later observation closes the timeline without claiming the prior plan caused it.",
                )
            }
        }

        // Runs after the graph is complete. It reads only the plan, hypotheses, recent workouts
        // and response, not the graph.
        val question = selectQuestion(plan, hypotheses, recentWorkouts, workoutResponse, nowEpochSec)
        // distinct drops edges that are equal in all four fields, such as repeats produced when a
        // node is re-added.
        val graph = Graph(nodes.values.toList(), edges.distinct())
        return State(
            graph = graph,
            hypotheses = hypotheses,
            closures = closures,
            nextQuestion = question,
            insights = buildInsights(hypotheses, closures, question, graph),
        )
    }

    /**
     * Turns each active-eligible finding into a hypothesis. The first experiment whose title
     * contains the exposure label, ignoring case, sets the status, and with no such experiment the
     * status is OBSERVATIONAL. The result is sorted with SUPPORTED first, then by descending
     * confidence in enum order.
     */
    private fun buildHypotheses(
        patterns: PersonalPatternEngine.State,
        experiments: List<CoachExperimentMemory>,
        context: CoachContext,
    ): List<Hypothesis> = patterns.findings.filter { it.activeEligible }.map { finding ->
        val linkedExperiment = experiments.firstOrNull {
            // Substring matching means one experiment can link to several findings that share an
            // exposure label.
            it.title.contains(finding.exposure.label, ignoreCase = true)
        }
        val status = linkedExperiment?.statusTag.toHypothesisStatus()
        // For example, reported HIGH_STRESS and ALCOHOL on an alcohol finding leave only "high
        // stress" as a confounder.
        val confounders = context.signals.filterNot { it.matches(finding.exposure) }
            .filter { it in CONFOUNDING_SIGNALS }
            .map { it.name.lowercase(Locale.US).replace('_', ' ') }
        // The id joins the exposure and outcome enum names, so each exposure–outcome pair yields
        // one id.
        Hypothesis(
            id = finding.exposure.name + ":" + finding.outcome.name,
            title = finding.exposure.label + " and " + finding.outcome.label,
            statement = finding.effectText() + " on " + finding.exposure.label.lowercase(Locale.US) + " days; same-source association.",
            status = status,
            confidence = when {
                // An experiment result outranks the finding itself. Without a decisive status, the
                // finding's confidence drops one step, so STRONG becomes MODERATE and anything
                // below MODERATE becomes FORMING. UNCERTAIN and WITHHELD statuses also fall
                // through to this step-down.
                status == HypothesisStatus.SUPPORTED -> Confidence.STRONG
                status in setOf(HypothesisStatus.TESTING, HypothesisStatus.NOT_SUPPORTED) -> Confidence.MODERATE
                finding.confidence == PersonalPatternEngine.Confidence.STRONG -> Confidence.MODERATE
                finding.confidence == PersonalPatternEngine.Confidence.MODERATE -> Confidence.LOW
                else -> Confidence.FORMING
            },
            exposedDays = finding.exposedDays,
            comparisonDays = finding.comparisonDays,
            confounders = confounders,
            sourceId = finding.sourceId,
        )
    }.sortedWith(
        compareByDescending<Hypothesis> { it.status == HypothesisStatus.SUPPORTED }
            .thenByDescending { it.confidence }
    )

    /**
     * Takes the last four episodes in list order, reversed so the final one comes first, and maps
     * each episode status to a closure status. ADVERSE becomes CAUTION, ABSORBED becomes OBSERVED,
     * and BENEFICIAL or NEUTRAL becomes LEARNED.
     */
    private fun buildClosures(
        personal: PersonalResponseEngine.State,
        reported: WorkoutResponseRead?,
    ): List<OutcomeClosure> {
        val closures = personal.episodes.takeLast(4).reversed().map { episode ->
            OutcomeClosure(
                id = episode.id,
                title = episode.title,
                summary = episode.summary,
                status = when (episode.status) {
                    PersonalResponseEngine.Status.ADVERSE -> ClosureStatus.CAUTION
                    PersonalResponseEngine.Status.ABSORBED -> ClosureStatus.OBSERVED
                    PersonalResponseEngine.Status.BENEFICIAL,
                    PersonalResponseEngine.Status.NEUTRAL -> ClosureStatus.LEARNED
                    else -> ClosureStatus.FORMING
                },
                evidenceNodeIds = episode.evidence.map { responseEvidenceId(episode.id, it.key) },
            )
        }
        // The reported workout response is used only when there are no episodes at all. If even
        // one episode exists, the reported response is ignored.
        if (personal.episodes.isEmpty() && reported != null) {
            return listOf(
                OutcomeClosure(
                    id = "reported-workout-response",
                    title = reported.title,
                    summary = reported.detail,
                    status = if (reported.level == WorkoutResponseRead.Level.CAUTION) {
                        ClosureStatus.CAUTION
                    } else {
                        ClosureStatus.FORMING
                    },
                    evidenceNodeIds = emptyList(),
                )
            )
        }
        return closures
    }

    /**
     * Collects up to three candidates with fixed priorities of 100, 95 and 55, and returns the
     * highest, or null when none apply.
     */
    private fun selectQuestion(
        plan: AlvovelPlan,
        hypotheses: List<Hypothesis>,
        recentWorkouts: List<WorkoutRow>,
        workoutResponse: WorkoutResponseRead?,
        nowEpochSec: Long,
    ): Question? {
        val candidates = mutableListOf<Question>()
        val latestWorkout = recentWorkouts.lastOrNull()
        // For example, a session that ended 20 hours ago gives 72,000 s, which is within 86,400 s,
        // so the question is offered unless a response is already recorded.
        if (latestWorkout != null && nowEpochSec - latestWorkout.endTs <= 86_400 && workoutResponse == null) {
            candidates += Question(
                id = "close-workout-response",
                prompt = "How did your last session feel overall?",
                reason = "Your RPE, muscular fatigue, quality and pain report close the workout-response loop.",
                decisionImpact = "It can adjust future personal dose guidance, but never rewrite measured Exertion.",
                priority = 100,
                surfaces = setOf(Surface.TODAY, Surface.EFFORT, Surface.JOURNAL),
            )
        }
        // Asked only when the plan allows intensity and the check-in is not done.
        if (plan.intensityAllowed && !plan.coachContext.checkInCompleted) {
            candidates += Question(
                id = "safety-check-before-intensity",
                prompt = "Any pain or illness signs before hard work?",
                reason = "Wearables cannot reliably know pain or symptoms.",
                decisionImpact = "A yes answer closes today's intensity gate; no answer remains unknown.",
                priority = 95,
                surfaces = setOf(Surface.TODAY, Surface.EFFORT, Surface.JOURNAL),
            )
        }
        // Because hypotheses arrive sorted, this is the most confident OBSERVATIONAL one. It must
        // be at least LOW, so a FORMING hypothesis never triggers a test offer.
        hypotheses.firstOrNull { it.status == HypothesisStatus.OBSERVATIONAL && it.confidence >= Confidence.LOW }?.let {
            candidates += Question(
                id = "test:${it.id}",
                prompt = "Would you like to test ${it.title.lowercase(Locale.US)}?",
                reason = "A registered comparison can separate a repeated association from normal day-to-day noise.",
                decisionImpact = "It may personalize future coaching; it cannot change today's settled safety decision.",
                priority = 55,
                surfaces = setOf(Surface.LONGEVITY, Surface.JOURNAL, Surface.NUTRITION),
            )
        }
        return candidates.maxByOrNull { it.priority }
    }

    /**
     * Yields at most three insights in the order closure, hypothesis, question. They are not
     * sorted by their priorities of 84, 70 and 78.
     */
    private fun buildInsights(
        hypotheses: List<Hypothesis>,
        closures: List<OutcomeClosure>,
        question: Question?,
        graph: Graph,
    ): List<Insight> = buildList {
        // Uses the first closure. Its evidence ids plus the outcome id are filtered to ids that
        // exist in the graph, so any unresolved id is dropped here and does not fail the audit.
        closures.firstOrNull()?.let {
            add(
                Insight(
                    id = "closure:${it.id}",
                    kind = Kind.NEXT,
                    title = it.title,
                    body = it.summary.words(22),
                    tone = if (it.status == ClosureStatus.CAUTION) Tone.PROTECT else Tone.NEUTRAL,
                    priority = 84,
                    surfaces = setOf(Surface.TODAY, Surface.EFFORT, Surface.LONGEVITY),
                    evidenceNodeIds = (it.evidenceNodeIds + "outcome:${it.id}").filter { id ->
                        graph.nodes.any { node -> node.id == id }
                    },
                )
            )
        }
        // Uses the top-ranked hypothesis. The statement and status disclaimer are joined and cut
        // to 24 words.
        hypotheses.firstOrNull()?.let {
            add(
                Insight(
                    id = "hypothesis:${it.id}",
                    kind = Kind.PATTERN,
                    title = it.title,
                    body = (it.statement + " " + it.disclaimer()).words(24),
                    tone = if (it.status == HypothesisStatus.SUPPORTED) Tone.POSITIVE else Tone.LEARNING,
                    priority = 70,
                    surfaces = setOf(Surface.SLEEP, Surface.LONGEVITY, Surface.JOURNAL, Surface.NUTRITION),
                    evidenceNodeIds = listOf("hypothesis:${it.id}"),
                )
            )
        }
        // A question insight carries no evidence ids, so it always passes the insight part of the
        // audit.
        question?.let {
            add(
                Insight(
                    id = "question:${it.id}",
                    kind = Kind.NEXT,
                    title = it.prompt,
                    body = it.reason.words(22),
                    tone = Tone.LEARNING,
                    priority = 78,
                    surfaces = it.surfaces,
                    evidenceNodeIds = emptyList(),
                )
            )
        }
    }

    /**
     * Holds the full output of one assemble call.
     */
    data class State(
        val graph: Graph,
        val hypotheses: List<Hypothesis>,
        val closures: List<OutcomeClosure>,
        val nextQuestion: Question?,
        val insights: List<Insight>,
        val modelVersion: Int = MODEL_VERSION,
    ) {
        /**
         * Passes only when the graph audit passes and every evidence id of every insight names a
         * node in the graph.
         */
        val auditPassed: Boolean get() = graph.auditPassed && insights.all { insight ->
            insight.evidenceNodeIds.all { id -> graph.nodes.any { it.id == id } }
        }

        /**
         * Builds a plain-text block for a prompt, listing at most four hypotheses and three
         * closure summaries, then the question and the graph size.
         */
        fun promptSummary(): String = buildString {
            append("ALVOVEL GROUNDED BODY INTELLIGENCE v$modelVersion\n")
            append("Facts, reports, associations and experiments are separate. Never describe an association as causal.\n")
            hypotheses.take(4).forEach {
                append("Hypothesis [${it.status.name.lowercase()}]: ${it.statement}\n")
            }
            closures.take(3).forEach { append("Outcome: ${it.summary}\n") }
            nextQuestion?.let { append("Highest-value question: ${it.prompt} Reason: ${it.reason}\n") }
            // Reading auditPassed here runs the full graph audit again.
            append("Graph: ${graph.nodes.size} nodes, ${graph.edges.size} evidence links; audit ${if (auditPassed) "passed" else "failed"}.")
        }

        companion object {
            /**
             * A state with no nodes, edges, hypotheses, closures, question or insights, at the
             * current model version.
             */
            val EMPTY = State(Graph.EMPTY, emptyList(), emptyList(), null, emptyList())
        }
    }

    /**
     * Nodes and edges as produced by assemble. Edges point from the evidence to what it informs.
     */
    data class Graph(val nodes: List<Node>, val edges: List<Edge>) {
        /**
         * Fails on duplicate node ids or on any edge whose endpoint is missing. Then every tracked
         * node that SUPPORTS something must be CURRENT or RECENT and carry neither MISSING nor
         * UNKNOWN_PROVENANCE. Untracked nodes always pass.
         */
        val auditPassed: Boolean get() {
            val nodeIds = nodes.map { it.id }
            if (nodeIds.size != nodeIds.distinct().size) return false
            if (edges.any { it.fromId !in nodeIds || it.toId !in nodeIds }) return false
            val byId = nodes.associateBy { it.id }
            // mapNotNull cannot drop anything at this point, because dangling edges have already
            // failed the audit above.
            return edges.filter { it.relation == Relation.SUPPORTS }.mapNotNull { byId[it.fromId] }.all { node ->
                if (!node.evidenceTracked) return@all true
                node.freshness in setOf(DailyEvidenceFreshness.CURRENT, DailyEvidenceFreshness.RECENT) &&
                    DailyEvidenceQualityFlag.MISSING !in node.qualityFlags &&
                    DailyEvidenceQualityFlag.UNKNOWN_PROVENANCE !in node.qualityFlags
            }
        }
        companion object { val EMPTY = Graph(emptyList(), emptyList()) }
    }

    /**
     * The freshness, quality, provenance and observation fields are set only for ledger inputs
     * that have a matching daily evidence metric, and evidenceTracked marks those nodes.
     */
    data class Node(
        val id: String,
        val kind: NodeKind,
        val origin: Origin,
        val day: String,
        val timestampEpochSec: Long,
        val label: String,
        val value: String,
        val sourceId: String? = null,
        val confidence: Confidence = Confidence.MODERATE,
        val freshness: DailyEvidenceFreshness = DailyEvidenceFreshness.UNKNOWN,
        val qualityFlags: Set<DailyEvidenceQualityFlag> = emptySet(),
        val provenanceSourceIds: Set<String> = emptySet(),
        val evidenceTracked: Boolean = false,
        val observedStartEpochSec: Long? = null,
        val observedEndEpochSec: Long? = null,
        val importedAtEpochSec: Long? = null,
        val sourceEpochDay: String? = null,
        val observationPrecision: String = "unknown",
    )
    /**
     * rationale is display text and plays no part in the audit. It does count toward equality in
     * distinct.
     */
    data class Edge(val fromId: String, val toId: String, val relation: Relation, val rationale: String)
    /**
     * exposedDays and comparisonDays are copied from the finding. confounders holds lowercased
     * signal names.
     */
    data class Hypothesis(
        val id: String,
        val title: String,
        val statement: String,
        val status: HypothesisStatus,
        val confidence: Confidence,
        val exposedDays: Int,
        val comparisonDays: Int,
        val confounders: List<String>,
        val sourceId: String?,
    )
    /**
     * evidenceNodeIds lists response-evidence ids. The insight adds the outcome node id on top of
     * these.
     */
    data class OutcomeClosure(
        val id: String,
        val title: String,
        val summary: String,
        val status: ClosureStatus,
        val evidenceNodeIds: List<String>,
    )
    /**
     * Only the question with the highest priority is kept.
     */
    data class Question(
        val id: String,
        val prompt: String,
        val reason: String,
        val decisionImpact: String,
        val priority: Int,
        val surfaces: Set<Surface>,
    )
    /**
     * evidenceNodeIds must all resolve in the graph for State.auditPassed to succeed.
     */
    data class Insight(
        val id: String,
        val kind: Kind,
        val title: String,
        val body: String,
        val tone: Tone,
        val priority: Int,
        val surfaces: Set<Surface>,
        val evidenceNodeIds: List<String>,
    )

    enum class NodeKind { MEASUREMENT, SCORE, CONTEXT, WORKOUT, DECISION, PATTERN, EXPERIMENT, OUTCOME }
    enum class Origin { MEASURED, REPORTED, DERIVED, LEARNED }
    enum class Relation { SUPPORTS, CONTEXTUALIZES, CONSTRAINS, PRECEDES, ASSOCIATED_WITH, TESTS, FOLLOWED_BY }
    /**
     * Declaration order sets the ranking from FORMING up to STRONG. Both the hypothesis sort and
     * the ">= LOW" check depend on it.
     */
    enum class Confidence { FORMING, LOW, MODERATE, STRONG }
    enum class HypothesisStatus { OBSERVATIONAL, TESTING, SUPPORTED, NOT_SUPPORTED, UNCERTAIN, WITHHELD }
    enum class ClosureStatus { FORMING, OBSERVED, CAUTION, LEARNED }

    /**
     * Maps each ledger origin to the graph origin of the same name.
     */
    private fun CoachInputLedger.Origin.toGraphOrigin(): Origin = when (this) {
        CoachInputLedger.Origin.MEASURED -> Origin.MEASURED
        CoachInputLedger.Origin.REPORTED -> Origin.REPORTED
        CoachInputLedger.Origin.DERIVED -> Origin.DERIVED
        CoachInputLedger.Origin.LEARNED -> Origin.LEARNED
    }

    /**
     * Plan confidence tops out at MODERATE, so a decision node is never STRONG.
     */
    private fun AdvancedCoach.Confidence.toGraphConfidence(): Confidence = when (this) {
        AdvancedCoach.Confidence.CALIBRATING -> Confidence.FORMING
        AdvancedCoach.Confidence.ESTIMATED -> Confidence.LOW
        AdvancedCoach.Confidence.PERSONALIZED -> Confidence.MODERATE
    }

    private fun PersonalResponseEngine.Confidence.toGraphConfidence(): Confidence = when (this) {
        PersonalResponseEngine.Confidence.FORMING -> Confidence.FORMING
        PersonalResponseEngine.Confidence.LIMITED -> Confidence.LOW
        PersonalResponseEngine.Confidence.MODERATE -> Confidence.MODERATE
        PersonalResponseEngine.Confidence.STRONG -> Confidence.STRONG
    }

    /**
     * USABLE evidence counts as MODERATE, FORMING and UNKNOWN both count as LOW, and MISSING drops
     * to FORMING.
     */
    private fun DailyEvidenceConfidence.toGraphConfidence(): Confidence = when (this) {
        DailyEvidenceConfidence.USABLE -> Confidence.MODERATE
        DailyEvidenceConfidence.FORMING -> Confidence.LOW
        DailyEvidenceConfidence.UNKNOWN -> Confidence.LOW
        DailyEvidenceConfidence.MISSING -> Confidence.FORMING
    }

    /**
     * Maps coach input ledger keys to the keys used by the daily evidence metrics.
     */
    private fun evidenceKey(inputKey: String): String = when (inputKey) {
        "resting_hr" -> "rhr"
        "temperature" -> "temp"
        "respiration" -> "resp"
        "exertion" -> "effort"
        else -> inputKey
    }

    /**
     * Shared by assemble and buildClosures so that closure evidence ids and node ids match
     * exactly.
     */
    private fun responseEvidenceId(episodeId: String, key: String) = "response-evidence:$episodeId:$key"

    /**
     * Checks substrings in order, and the first hit wins. A tag containing both "active" and
     * "withheld" therefore gives MODERATE, and a tag matching none gives LOW.
     */
    private fun String.toExperimentConfidence(): Confidence = when {
        contains("likely_helped") || contains("likely_hurt") || contains("no_meaningful_difference") -> Confidence.STRONG
        contains("active") || contains("forming") -> Confidence.MODERATE
        contains("withheld") -> Confidence.FORMING
        else -> Confidence.LOW
    }

    /**
     * Null, meaning no linked experiment, is OBSERVATIONAL. The order matters, since a tag
     * containing "uncertain" is UNCERTAIN even if it also contains "active".
     */
    private fun String?.toHypothesisStatus(): HypothesisStatus = when {
        this == null -> HypothesisStatus.OBSERVATIONAL
        contains("likely_helped") || contains("likely_hurt") -> HypothesisStatus.SUPPORTED
        contains("no_meaningful_difference") -> HypothesisStatus.NOT_SUPPORTED
        contains("uncertain") -> HypothesisStatus.UNCERTAIN
        contains("active") || contains("forming") -> HypothesisStatus.TESTING
        contains("withheld") -> HypothesisStatus.WITHHELD
        else -> HypothesisStatus.OBSERVATIONAL
    }

    /**
     * LATE_WORKOUT counts as HARD_SESSION and GOOD_HYDRATION as HYDRATION_RISK. The last three
     * exposures match no signal, so every reported confounding signal stays listed for them.
     */
    private fun CoachContext.Signal.matches(exposure: PersonalPatternEngine.Exposure): Boolean = when (exposure) {
        PersonalPatternEngine.Exposure.LATE_CAFFEINE -> this == CoachContext.Signal.LATE_CAFFEINE
        PersonalPatternEngine.Exposure.ALCOHOL -> this == CoachContext.Signal.ALCOHOL
        PersonalPatternEngine.Exposure.LATE_MEAL,
        PersonalPatternEngine.Exposure.HEAVY_MEAL -> this == CoachContext.Signal.LATE_OR_HEAVY_MEAL
        PersonalPatternEngine.Exposure.HIGH_STRESS -> this == CoachContext.Signal.HIGH_STRESS
        PersonalPatternEngine.Exposure.HIGH_SORENESS -> this == CoachContext.Signal.HIGH_SORENESS
        PersonalPatternEngine.Exposure.UNDER_FUELED -> this == CoachContext.Signal.UNDER_FUELED
        PersonalPatternEngine.Exposure.HARD_SESSION -> this == CoachContext.Signal.HARD_SESSION
        PersonalPatternEngine.Exposure.LATE_WORKOUT -> this == CoachContext.Signal.HARD_SESSION
        PersonalPatternEngine.Exposure.GOOD_HYDRATION -> this == CoachContext.Signal.HYDRATION_RISK
        PersonalPatternEngine.Exposure.LATE_HIGH_SUGAR,
        PersonalPatternEngine.Exposure.HIGH_SODIUM_DAY,
        PersonalPatternEngine.Exposure.LOW_FIBER_DAY -> false
    }

    /**
     * Appended to the statement in the hypothesis insight so the text states the level of
     * evidence.
     */
    private fun Hypothesis.disclaimer(): String = when (status) {
        HypothesisStatus.SUPPORTED -> "Supported by your registered experiment, not a universal rule."
        HypothesisStatus.TESTING -> "Your registered test is still forming."
        HypothesisStatus.NOT_SUPPORTED -> "Your registered test did not confirm it."
        HypothesisStatus.UNCERTAIN -> "The personal test remains uncertain."
        HypothesisStatus.WITHHELD -> "A source change withholds the conclusion."
        HypothesisStatus.OBSERVATIONAL -> "Association only; cause is unproven."
    }

    /**
     * For example, "Rest helps, mostly." with limit 2 gives "Rest helps." because the trailing
     * comma is trimmed and a period added. Text within the limit comes back trimmed but otherwise
     * unchanged.
     */
    private fun String.words(limit: Int): String = trim().split(Regex("\\s+")).filter { it.isNotBlank() }.let { words ->
        if (words.size <= limit) trim() else words.take(limit).joinToString(" ").trimEnd('.', ',', ';') + "."
    }

    /**
     * Counts distinct tokens shared by both strings. The experiment loop uses it to link
     * experiments to hypotheses.
     */
    private fun tokenOverlap(first: String, second: String): Int =
        first.overlapTokens().intersect(second.overlapTokens()).size

    /**
     * Lowercases the text, splits on anything that is not an ASCII letter or digit, and keeps
     * tokens of four or more characters that are not stop words.
     */
    private fun String.overlapTokens(): Set<String> = lowercase(Locale.US)
        .split(Regex("[^a-z0-9]+"))
        .filter { it.length >= 4 && it !in MATCH_STOP_WORDS }
        .toSet()

    /**
     * Returns local midnight of the day in zone, or 0 when the day string does not parse.
     */
    private fun dayEpoch(day: String, zone: ZoneId): Long =
        runCatching { LocalDate.parse(day).atStartOfDay(zone).toEpochSecond() }.getOrDefault(0L)

    /**
     * Common title words that would otherwise make unrelated titles overlap.
     */
    private val MATCH_STOP_WORDS = setOf(
        "with", "from", "your", "timing", "effect", "outcome",
    )
}
