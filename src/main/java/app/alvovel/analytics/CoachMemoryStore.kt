/*
 * Keeps a coach's long-lived memory as JSON events in a generic event log, reached only through
 * four injected suspend functions that write, read a time range, and delete rows by kind. Settled
 * plans, body-intelligence results, workouts and chat turns each become a CoachMemoryEvent with a
 * SHA-256 fingerprint. An event is skipped when it matches what is already stored; otherwise it is
 * written under a "coach:"-prefixed kind. Every read reloads the retained window, decodes and
 * sorts it, and folds it into a CoachMemoryState. One process-wide mutex serializes each
 * read-modify-write, and a subset of event types can be exported to, and merged from, a cloud JSON
 * document.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import app.alvovel.data.EventEntry
import app.alvovel.data.EventRow
import app.alvovel.data.WhoopRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Each public method takes the lock once. Private helpers ending in Locked expect the caller to
 * hold it already. A kotlinx Mutex is not reentrant, so code inside a locked block must never call
 * record or any public method.
 */
class CoachMemoryStore(
    private val writeEvent: suspend (EventEntry) -> Unit,
    private val readEvents: suspend (since: Long, until: Long, limit: Int) -> List<EventRow>,
    private val clearConversationRows: suspend () -> Unit,
    private val clearAllRows: suspend () -> Unit
) {
    companion object {
        const val SOURCE_ID = "alvovel-coach-memory"
        /**
         * clearConversation deletes rows by these two prefixes, and kind() gives them to QUESTION
         * and ANSWER events, so the two must stay identical.
         */
        private const val QUESTION_PREFIX = "coach:question:"
        private const val ANSWER_PREFIX = "coach:answer:"
        private const val MODEL_VERSION = 1
        // Five years of history.
        private const val RETENTION_SECONDS = 5L * 365 * 24 * 60 * 60
        /**
         * Caps the rows returned by every read, so state, deduplication and export all work on at
         * most this many events.
         */
        private const val MAX_EVENTS = 5_000
        /**
         * Declared in the companion, so it is shared by every instance in the process rather than
         * held per store.
         */
        private val mutex = Mutex()

        /**
         * Joins the parts with the U+001F unit separator, so ("ab","c") and ("a","bc") hash
         * differently. It then returns the 64-character lowercase hex SHA-256 of the UTF-8 bytes.
         */
        internal fun fingerprint(vararg parts: String): String =
            MessageDigest.getInstance("SHA-256")
                .digest(parts.joinToString("\u001F").toByteArray(Charsets.UTF_8))
                .joinToString("") { byte -> "%02x".format(byte.toInt() and 0xFF) }

        /**
         * The keys here must match the keys decodeProfile reads back. Renaming one makes every
         * stored profile fail to decode, and CoachMemoryState.profile becomes null.
         */
        fun profileEventTags(profile: CoachProfileMemory): Set<String> = setOf(
            "age=${profile.age}",
            "sex=${profile.sex}",
            "weight=${profile.weightKg}",
            "height=${profile.heightCm}",
            "hrmax=${profile.effectiveHrMax}",
            "anchored=${profile.hrMaxAnchored}",
            "goal=${profile.trainingGoal}"
        )

        /**
         * Converts to a local date in the device's current time zone, giving the yyyy-MM-dd form
         * that mergeFromCloud checks by length.
         */
        private fun dayKey(timestamp: Long): String =
            Instant.ofEpochSecond(timestamp).atZone(ZoneId.systemDefault()).toLocalDate().toString()
    }

    /**
     * Builds the store on a repository. clearAll removes every "coach:" kind and also any row
     * whose kind is empty.
     */
    constructor(repository: WhoopRepository) : this(
        writeEvent = { event -> repository.writeEvent(event) },
        readEvents = { since, until, limit -> repository.eventsBetween(since, until, limit) },
        clearConversationRows = { repository.deleteEventsByKindPrefix(QUESTION_PREFIX); repository.deleteEventsByKindPrefix(ANSWER_PREFIX) },
        clearAllRows = { repository.deleteEventsByKindPrefix("coach:"); repository.deleteEventsWithEmptyKind() }
    )

    suspend fun rememberSettledModel(
        plan: AlvovelPlan,
        day: DailyMetric,
        capacity: CapacityModel.State?,
        context: CoachContext,
        explicitDetails: List<String> = emptyList(),
        patterns: PersonalPatternEngine.State,
        profile: CoachProfileMemory,
        experiments: List<CoachExperimentMemory> = emptyList(),
        longTermGoal: CoachLongTermGoalMemory? = null,
        generatedAtEpochSec: Long
    ): CoachMemoryState = mutex.withLock {
        // This snapshot is loaded once. Every recordIfChangedLocked below compares against it, so
        // rows written earlier in this same call are not seen by later checks.
        val events = loadEventsLocked(generatedAtEpochSec)

        // PROFILE and SOURCE fingerprints use "stable" in place of the day. An unchanged profile
        // is therefore not rewritten on a new day; it is rewritten only when its text, tags or
        // device differ from the latest event of its type.
        recordIfChangedLocked(events, event(CoachMemoryType.PROFILE, generatedAtEpochSec, day.day,
            "Body profile and goal", profile.summary(), day.deviceId, profileEventTags(profile), 90))
        recordIfChangedLocked(events, event(CoachMemoryType.SOURCE, generatedAtEpochSec, day.day,
            "Active body-model source", "Current calibration lane is ${day.deviceId}.", day.deviceId,
            setOf("source_lane"), 95))

        // roundToInt rounds half up, so 71.5 becomes 72. A missing recovery stays null.
        val recovery = day.recovery?.roundToInt()
        val capacityPct = capacity?.capacityPct?.roundToInt()
        val strain = day.strain?.roundToInt()
        // Uses the evidence item keyed "sleep". A value that does not parse as a number gives null
        // instead of failing.
        val sleep = plan.evidence.firstOrNull { it.key == "sleep" }?.value?.toDoubleOrNull()?.roundToInt()
        val evidenceLines = plan.evidence.map { item -> "${item.label}: ${item.value}" }
        val decision = CoachDecisionMemory(day = day.day, timestampEpochSec = generatedAtEpochSec,
            directive = plan.directive.name, headline = plan.headline, action = plan.action, target = plan.target,
            reason = plan.reason, avoid = plan.avoid, checkpoint = plan.checkpoint, confidence = plan.confidenceLabel,
            sourceId = day.deviceId, recovery = recovery,
            capacity = capacityPct, exertion = strain, sleep = sleep, evidence = evidenceLines)
        // decisionEvent's fingerprint leaves out the numbers and evidence. If recovery or strain
        // moves but the directive and texts on the same day do not, nothing new is written.
        recordIfChangedLocked(events, decisionEvent(decision))

        explicitContextDetail(context, explicitDetails)?.let { contextDetail ->
            val signalTags = context.signals.map { signal -> signal.name.lowercase(Locale.US) }.toSet()
            // Sick signs or pain lift the context to top importance 100; any other logged context
            // gets 75.
            val importance = if (context.signals.any { it in setOf(CoachContext.Signal.SICK_SIGNS, CoachContext.Signal.PAIN_OR_INJURY) }) 100 else 75
            recordIfChangedLocked(events, event(CoachMemoryType.CONTEXT, generatedAtEpochSec, day.day,
                "User-reported context", contextDetail, day.deviceId, signalTags, importance))
        }

        // PATTERN events are deduplicated against all history with a day-independent fingerprint.
        // Any change in the detail text below, such as one more exposed night, stores a new event,
        // while an exact repeat is never rewritten.
        patterns.findings.forEach { finding ->
            val title = finding.exposure.label
            val detail = buildString {
                append("${finding.effectText()} across ${finding.exposedDays} exposed and ${finding.comparisonDays} explicitly unexposed nights")
                if (finding.excludedConfoundedDays > 0) {
                    append("; ${finding.excludedConfoundedDays} nights excluded for competing logged explanations")
                }
                if (finding.reproducedAcrossTime) {
                    append("; direction reproduced across earlier and later evidence")
                }
                if (finding.intervalLow != null && finding.intervalHigh != null) {
                    // Locale.US pins the decimal point, so 2.35 renders as "2.4" or "2.3" by
                    // HALF_UP formatting rather than with a comma, and the fingerprint does not
                    // change with the device locale.
                    append("; robust interval ${"%.1f".format(Locale.US, finding.intervalLow)} to ${"%.1f".format(Locale.US, finding.intervalHigh)}")
                }
                append("; ${finding.recency.name.lowercase(Locale.US)} evidence, ${finding.freshnessDays} day(s) since the latest paired outcome")
                if (!finding.activeEligible) append("; retained for history and withheld from current coaching")
                finding.changePointCandidateDay?.let { append("; compatibility break candidate $it") }
                append("; ${finding.confidence.name.lowercase(Locale.US)} observational evidence, not proof of cause.")
            }
            recordIfChangedLocked(events, event(CoachMemoryType.PATTERN, generatedAtEpochSec, day.day,
                title, detail, finding.sourceId,
                setOf("personal_pattern", finding.exposure.name.lowercase(Locale.US), finding.recency.name.lowercase(Locale.US)),
                when {
                    // The branches are checked in order, so a withheld finding gets 55 even when
                    // its confidence is STRONG.
                    !finding.activeEligible -> 55
                    finding.confidence == PersonalPatternEngine.Confidence.STRONG -> 90
                    else -> 75
                }))
        }

        // The experiment_id tag is what stateLocked groups by, so each experiment keeps only its
        // newest event in the state.
        experiments.forEach { experiment ->
            recordIfChangedLocked(events, event(CoachMemoryType.EXPERIMENT,
                generatedAtEpochSec, day.day, experiment.title, experiment.detail, experiment.sourceId,
                setOf("experiment_id=${experiment.id}", experiment.statusTag), experiment.importance))
        }

        // This block and the next both write GOAL_PLAN events. The state exposes only the
        // GOAL_PLAN that sorts last.
        longTermGoal?.let { goal ->
            recordIfChangedLocked(events, event(CoachMemoryType.GOAL_PLAN, generatedAtEpochSec, day.day,
                goal.title, goal.detail, day.deviceId,
                goal.tags + "transformation_plan", 90))
        }

        plan.goalPlan.takeIf { it.configured }?.let { goalPlan ->
            val detailParts = listOfNotNull(
                goalPlan.todayTitle,
                goalPlan.adaptation,
                goalPlan.eventDate?.let { "Event $it" }
            )
            // The title is the event label plus the phase name with only its first letter
            // uppercased, so phase BUILD yields "<label> · Build".
            recordIfChangedLocked(events, event(CoachMemoryType.GOAL_PLAN, generatedAtEpochSec, day.day,
                "${goalPlan.eventLabel} · ${goalPlan.phase?.name?.lowercase(Locale.US)?.replaceFirstChar { it.uppercase() }}",
                detailParts.joinToString(". "), day.deviceId, setOf("goal_plan", "phase=${goalPlan.phase?.name.orEmpty()}"), 90))
        }

        // Re-reads storage, so the returned state includes the events just written.
        stateLocked(generatedAtEpochSec)
    }

    /**
     * Unlike rememberSettledModel, record takes the lock and reloads the history for each event.
     */
    suspend fun recordWorkoutStarted(timestampEpochSec: Long, sport: String, goal: String, sourceId: String?) =
        record(event(CoachMemoryType.WORKOUT_STARTED, timestampEpochSec, dayKey(timestampEpochSec),
            "Workout started", "$sport started for a ${goal.lowercase(Locale.US)} goal.", sourceId,
            setOf("workout", sport.lowercase(Locale.US)), 80))

    suspend fun recordWorkoutCompleted(
        timestampEpochSec: Long,
        sport: String,
        durationMinutes: Int,
        sessionExertion: Int?,
        averageHr: Int?,
        maxHr: Int?,
        sourceId: String
    ) = record(event(CoachMemoryType.WORKOUT_COMPLETED, timestampEpochSec, dayKey(timestampEpochSec),
        "Workout completed", buildString {
            // For example, with only a peak HR given this yields "Run, 45 minutes, peak HR 180
            // bpm.".
            append("$sport, $durationMinutes minutes")
            if (sessionExertion != null) append(", session Exertion $sessionExertion")
            if (averageHr != null) append(", average HR $averageHr bpm")
            if (maxHr != null) append(", peak HR $maxHr bpm")
            append(".")
        }, sourceId, setOf("workout", "completed", sport.lowercase(Locale.US)), 90))

    /**
     * A caution raises importance from 85 to 100 and tags the event "caution" instead of
     * "reported".
     */
    suspend fun recordWorkoutResponse(timestampEpochSec: Long, detail: String, caution: Boolean) =
        record(event(CoachMemoryType.WORKOUT_RESPONSE, timestampEpochSec, dayKey(timestampEpochSec),
            if (caution) "Workout response needs attention" else "Workout response recorded", detail, null,
            setOf("workout_response", if (caution) "caution" else "reported"), if (caution) 100 else 85))

    suspend fun recordConversation(question: String, answer: String, timestampEpochSec: Long) {
        // The question and the answer are recorded under separate lock acquisitions, so another
        // writer may interleave between them.
        record(event(CoachMemoryType.QUESTION, timestampEpochSec, dayKey(timestampEpochSec), "You asked", question, null, setOf("conversation"), 40))
        // The extra second makes the answer sort after its question, while the day key still comes
        // from the question's timestamp.
        record(event(CoachMemoryType.ANSWER, timestampEpochSec + 1, dayKey(timestampEpochSec), "Coach answered", answer, null, setOf("conversation"), 40))
    }

    suspend fun rememberBodyIntelligence(
        state: BodyIntelligenceEngine.State,
        day: String,
        sourceId: String?,
        generatedAtEpochSec: Long
    ): CoachMemoryState = mutex.withLock {
        // If the audit failed, nothing is written and only the current state is returned.
        if (!state.auditPassed) return@withLock stateLocked(generatedAtEpochSec)
        val events = loadEventsLocked(generatedAtEpochSec)

        // Only the first six hypotheses in the order given are considered.
        state.hypotheses.take(6).forEach { hypothesis ->
            val status = hypothesis.status.name.lowercase(Locale.US)
            recordIfChangedLocked(events, event(CoachMemoryType.HYPOTHESIS, generatedAtEpochSec, day,
                hypothesis.title,
                "${hypothesis.statement} Status $status; ${hypothesis.exposedDays} exposed and ${hypothesis.comparisonDays} comparison days; confounders ${hypothesis.confounders.ifEmpty { listOf("none identified") }.joinToString(", ")}.",
                hypothesis.sourceId ?: sourceId,
                setOf("body_hypothesis", "status=$status"),
                when (hypothesis.confidence) {
                    // The when covers every confidence level, so adding a new level fails
                    // compilation here until it gets an importance.
                    BodyIntelligenceEngine.Confidence.STRONG -> 90
                    BodyIntelligenceEngine.Confidence.MODERATE -> 80
                    BodyIntelligenceEngine.Confidence.LOW -> 65
                    BodyIntelligenceEngine.Confidence.FORMING -> 50
                }))
        }
        // OUTCOME fingerprints include the day, so an identical closure on a new day is stored
        // again even though OUTCOME is deduplicated against all history.
        state.closures.take(4).forEach { closure ->
            val status = closure.status.name.lowercase(Locale.US)
            recordIfChangedLocked(events, event(CoachMemoryType.OUTCOME, generatedAtEpochSec, day,
                closure.title, closure.summary, sourceId,
                setOf("body_outcome", "status=$status"),
                if (closure.status == BodyIntelligenceEngine.ClosureStatus.CAUTION) 100 else 75))
        }
        stateLocked(generatedAtEpochSec)
    }

    /**
     * The default is the current wall-clock time in epoch seconds, which sets the start of the
     * retention window.
     */
    suspend fun state(nowEpochSec: Long = System.currentTimeMillis() / 1000L): CoachMemoryState = mutex.withLock {
        stateLocked(nowEpochSec)
    }

    suspend fun clearConversation() { mutex.withLock { clearConversationRows() } }

    suspend fun clearAll() { mutex.withLock { clearAllRows() } }

    /**
     * Conversation turns are never exported because QUESTION and ANSWER are not in CLOUD_TYPES.
     */
    suspend fun exportForCloud(nowEpochSec: Long = System.currentTimeMillis() / 1000L): JSONObject = mutex.withLock {
        val events = loadEventsLocked(nowEpochSec)
            .filter { it.type in CLOUD_TYPES }
            .takeLast(240)
        // inputHash is computed over this exact serialization, so any change to an exported event
        // or to their order changes it.
        val eventsJson = JSONArray(events.map(::encode))
        JSONObject()
            .put("schemaVersion", 1)
            .put("modelVersion", MODEL_VERSION)
            .put("updatedAtEpochSec", nowEpochSec)
            .put("inputHash", fingerprint(eventsJson.toString()))
            .put("events", eventsJson)
    }

    suspend fun mergeFromCloud(obj: JSONObject): Int = mutex.withLock {
        // A document without an "events" array imports nothing and returns 0.
        val array = obj.optJSONArray("events") ?: return@withLock 0
        var importedCount = 0
        for (index in 0 until array.length()) {
            // An entry that is not an object, has an unknown type or lacks a required field is
            // skipped instead of aborting the merge.
            val event = runCatching { decode(array.getJSONObject(index)) }.getOrNull() ?: continue
            // The day is checked only for length 10, the length of yyyy-MM-dd; its content is not
            // parsed.
            if (event.type !in CLOUD_TYPES || event.day.length != 10) continue
            // The fields are truncated before the fingerprint is recomputed by event(), so the
            // fingerprint sent in the payload is never used.
            val sanitized = event(event.type, event.timestampEpochSec, event.day,
                event.title.take(120), event.detail.take(2_000), event.sourceId?.take(120),
                event.tags.take(12).toSet(), event.importance)
            writeEvent(EventEntry(sanitized.timestampEpochSec, kind(sanitized), encode(sanitized).toString()))
            // The count is the number of entries written, not the number of entries in the array.
            importedCount += 1
        }
        importedCount
    }

    private suspend fun record(value: CoachMemoryEvent) = mutex.withLock {
        val events = loadEventsLocked(value.timestampEpochSec)
        recordIfChangedLocked(events, value)
    }

    private suspend fun recordIfChangedLocked(existing: List<CoachMemoryEvent>, value: CoachMemoryEvent) {
        // These types are deduplicated against all history; the rest only against the latest event of their type.
        val settledFingerprintTypes = setOf(CoachMemoryType.PATTERN, CoachMemoryType.EXPERIMENT,
            CoachMemoryType.HYPOTHESIS, CoachMemoryType.OUTCOME)
        // For the four settled types, a match anywhere in history suppresses the write. A pattern
        // that changed and then changed back is therefore not recorded again.
        val already = if (value.type in settledFingerprintTypes) {
            existing.any { it.type == value.type && it.fingerprint == value.fingerprint }
        } else {
            // For example, SOURCE going from lane A to B and back to A writes three events,
            // because each change differs from the latest SOURCE event.
            existing.lastOrNull { it.type == value.type }?.fingerprint == value.fingerprint
        }
        // The stored kind depends only on type and fingerprint, so content that is identical under
        // the fingerprint always maps to the same kind.
        if (already) return
        writeEvent(EventEntry(value.timestampEpochSec, kind(value), encode(value).toString()))
    }

    /**
     * Builds the whole snapshot from one load, so all lists in it agree with each other.
     */
    private suspend fun stateLocked(now: Long): CoachMemoryState {
        val events = loadEventsLocked(now)
        val conversationTypes = setOf(CoachMemoryType.QUESTION, CoachMemoryType.ANSWER)
        val permanentBodyEvents = events.filter { it.type == CoachMemoryType.BODY_STATE }
        // Decision events whose detail is not valid decision JSON are dropped, so decisions can be
        // shorter than the number of BODY_STATE events.
        val permanentDecisions = permanentBodyEvents.mapNotNull(::decodeDecision)
        val profile = events.lastOrNull { it.type == CoachMemoryType.PROFILE }?.let(::decodeProfile)
        // Groups by the experiment_id tag, falling back to the fingerprint when the tag is absent.
        // It keeps the newest event of each group and then the eight most recent groups.
        val experimentGroups = events
            .filter { it.type == CoachMemoryType.EXPERIMENT }
            .groupBy { event -> event.tags.firstOrNull { it.startsWith("experiment_id=") } ?: event.fingerprint }
            .mapNotNull { (_, items) -> items.lastOrNull() }
            .sortedBy { it.timestampEpochSec }
            .takeLast(8)
        // Each list is cut to its newest items: 60 decisions, 40 recent events, 12 each of
        // patterns, hypotheses and outcomes, and 40 conversation turns.
        return CoachMemoryState(
            profile = profile,
            latestDecision = permanentDecisions.lastOrNull(),
            decisions = permanentDecisions.takeLast(60),
            recentEvents = events.filterNot { it.type in conversationTypes }.takeLast(40),
            learnedPatterns = events.filter { it.type == CoachMemoryType.PATTERN }.distinctBy { it.fingerprint }.takeLast(12),
            hypotheses = events.filter { it.type == CoachMemoryType.HYPOTHESIS }.distinctBy { it.fingerprint }.takeLast(12),
            outcomes = events.filter { it.type == CoachMemoryType.OUTCOME }.distinctBy { it.fingerprint }.takeLast(12),
            experiments = experimentGroups,
            goalPlan = events.lastOrNull { it.type == CoachMemoryType.GOAL_PLAN },
            conversation = events.filterNot { it.type !in conversationTypes }.takeLast(40),
            totalRememberedEvents = events.count { it.type !in conversationTypes },
            updatedAtEpochSec = events.maxOfOrNull { it.timestampEpochSec }
        )
    }

    /**
     * The window starts RETENTION_SECONDS before now, clamped at 0 so an early clock cannot go
     * negative, and is open at the top.
     */
    private suspend fun loadEventsLocked(now: Long): List<CoachMemoryEvent> =
        readEvents((now - RETENTION_SECONDS).coerceAtLeast(0L), Long.MAX_VALUE, MAX_EVENTS)
            .mapNotNull { row -> runCatching { decode(JSONObject(row.payloadJSON)) }.getOrNull() }
            .sortedWith(compareBy<CoachMemoryEvent> { it.timestampEpochSec }.thenBy { it.fingerprint })

    /**
     * Stores the decision fields as a JSON string in detail, which decodeDecision reads back, with
     * the headline kept as the title.
     */
    private fun decisionEvent(decision: CoachDecisionMemory): CoachMemoryEvent {
        val detail = JSONObject()
            .put("directive", decision.directive)
            .put("action", decision.action)
            .put("target", decision.target)
            .put("reason", decision.reason)
            .put("avoid", decision.avoid)
            .put("checkpoint", decision.checkpoint)
            .put("confidence", decision.confidence)
            .put("recovery", decision.recovery)
            .put("capacity", decision.capacity)
            .put("exertion", decision.exertion)
            .put("sleep", decision.sleep)
            .put("evidence", JSONArray(decision.evidence))
            .toString()
        val base = event(CoachMemoryType.BODY_STATE, decision.timestampEpochSec, decision.day,
            decision.headline, detail, decision.sourceId, setOf("decision", decision.directive.lowercase(Locale.US)), 100)
        // Replaces the generic fingerprint with one built from the day, the texts and the source
        // only. Recovery, capacity, exertion, sleep, confidence and evidence do not count as a
        // change.
        return base.copy(fingerprint = fingerprint("decision", decision.day, decision.directive, decision.headline,
            decision.action, decision.target, decision.reason, decision.avoid, decision.checkpoint,
            decision.sourceId))
    }

    /**
     * Any missing required string field makes the whole decision null. Missing evidence becomes an
     * empty list.
     */
    private fun decodeDecision(event: CoachMemoryEvent): CoachDecisionMemory? = runCatching {
        val value = JSONObject(event.detail)
        CoachDecisionMemory(event.day, event.timestampEpochSec, value.getString("directive"), event.title,
            value.getString("action"), value.getString("target"), value.getString("reason"), value.getString("avoid"),
            value.getString("checkpoint"), value.getString("confidence"), event.sourceId.orEmpty(),
            value.intOrNull("recovery"),
            value.intOrNull("capacity"), value.intOrNull("exertion"), value.intOrNull("sleep"),
            value.optJSONArray("evidence")?.strings().orEmpty())
    }.getOrNull()

    private fun decodeProfile(event: CoachMemoryEvent): CoachProfileMemory? = runCatching {
        // Each tag is split at its first '=', so "weight=72.5" maps to "weight" and "72.5", and a
        // tag without '=' maps to an empty value.
        val tags = event.tags.associate { it.substringBefore('=') to it.substringAfter('=', "") }
        // A missing key, an unparsable number or an anchored value other than "true" or "false"
        // yields null for the whole profile.
        CoachProfileMemory(
            age = tags.getValue("age").toInt(),
            sex = tags.getValue("sex"),
            weightKg = tags.getValue("weight").toDouble(),
            heightCm = tags.getValue("height").toDouble(),
            effectiveHrMax = tags.getValue("hrmax").toInt(),
            hrMaxAnchored = tags.getValue("anchored").toBooleanStrict(),
            trainingGoal = tags.getValue("goal")
        )
    }.getOrNull()

    /**
     * Every event built by this store goes through here, so importance is always clamped to
     * 0..100. The tags are sorted before hashing, which makes their set order irrelevant to the
     * fingerprint.
     */
    private fun event(
        type: CoachMemoryType,
        timestamp: Long,
        day: String,
        title: String,
        detail: String,
        sourceId: String?,
        tags: Set<String>,
        importance: Int
    ) = CoachMemoryEvent(
        type = type,
        timestampEpochSec = timestamp,
        day = day,
        title = title,
        detail = detail,
        sourceId = sourceId,
        tags = tags,
        importance = importance.coerceIn(0, 100),
        fingerprint = fingerprint(
            type.name,
            if (type in setOf(CoachMemoryType.PROFILE, CoachMemoryType.SOURCE, CoachMemoryType.PATTERN, CoachMemoryType.EXPERIMENT, CoachMemoryType.HYPOTHESIS)) "stable" else day,
            title, detail, sourceId.orEmpty(), tags.sorted().joinToString("|")
        )
    )

    /**
     * For example, a PATTERN event gets "coach:pattern:" followed by the first 20 hex characters
     * of its fingerprint.
     */
    private fun kind(value: CoachMemoryEvent): String {
        val namespace = when (value.type) {
            CoachMemoryType.QUESTION -> QUESTION_PREFIX
            CoachMemoryType.ANSWER -> ANSWER_PREFIX
            else -> "coach:${value.type.name.lowercase(Locale.US)}:"
        }
        return namespace + value.fingerprint.take(20)
    }

    /**
     * org.json drops a key put with a null value, so a null sourceId is simply absent from the
     * payload.
     */
    private fun encode(value: CoachMemoryEvent): JSONObject = JSONObject()
        .put("version", MODEL_VERSION)
        .put("type", value.type.name)
        .put("timestamp", value.timestampEpochSec)
        .put("day", value.day)
        .put("title", value.title)
        .put("detail", value.detail)
        .put("sourceId", value.sourceId)
        .put("tags", JSONArray(value.tags.toList()))
        .put("importance", value.importance)
        .put("fingerprint", value.fingerprint)

    /**
     * An absent sourceId, a blank one or the literal text "null" all decode to null. A missing
     * importance defaults to 50. An unknown type name throws, which callers turn into a skipped
     * row.
     */
    private fun decode(json: JSONObject): CoachMemoryEvent = CoachMemoryEvent(
        type = CoachMemoryType.valueOf(json.getString("type")),
        timestampEpochSec = json.getLong("timestamp"),
        day = json.getString("day"),
        title = json.getString("title"),
        detail = json.getString("detail"),
        sourceId = json.optString("sourceId").takeIf { it.isNotBlank() && it != "null" },
        tags = json.optJSONArray("tags")?.strings()?.toSet().orEmpty(),
        importance = json.optInt("importance", 50),
        fingerprint = json.getString("fingerprint")
    )

    /**
     * Returns null when nothing was logged. For example, SICK_SIGNS, load 62.4 and the detail "ate
     * late." give "Explicitly logged: sick signs, subjective load 62, ate late." followed by the
     * nutrition note.
     */
    private fun explicitContextDetail(context: CoachContext, explicitDetails: List<String>): String? {
        if (context.signals.isEmpty() && context.subjectiveLoadPct == null && explicitDetails.isEmpty()) return null
        val parts = context.signals.map { signal ->
            signal.name.lowercase(Locale.US).replace('_', ' ')
        }.toMutableList()
        context.subjectiveLoadPct?.let { parts += "subjective load ${it.roundToInt()}" }
        parts += explicitDetails.filter { it.isNotBlank() }
        // Trailing periods, commas and semicolons are stripped so the joined list does not double
        // its punctuation, and blank parts are removed after trimming.
        val normalized = parts
            .map { it.trim().trimEnd('.', ',', ';') }
            .filter { it.isNotBlank() }
        return "Explicitly logged: ${normalized.joinToString(", ")}. " +
            "Partial nutrition logs are context only; missing logs remain unknown."
    }

    /**
     * Used both to filter exports and to reject merged entries, so any type missing here can
     * neither be exported nor imported.
     */
    private val CLOUD_TYPES = setOf(
        CoachMemoryType.PROFILE,
        CoachMemoryType.SOURCE,
        CoachMemoryType.BODY_STATE,
        CoachMemoryType.PATTERN,
        CoachMemoryType.EXPERIMENT,
        CoachMemoryType.HYPOTHESIS,
        CoachMemoryType.OUTCOME,
        CoachMemoryType.GOAL_PLAN,
        CoachMemoryType.WORKOUT_STARTED,
        CoachMemoryType.WORKOUT_COMPLETED,
        CoachMemoryType.WORKOUT_RESPONSE
    )
}
