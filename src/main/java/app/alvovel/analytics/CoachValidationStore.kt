package app.alvovel.analytics

import app.alvovel.data.EventEntry
import app.alvovel.data.EventRow
import app.alvovel.data.StreamBatch
import app.alvovel.data.WhoopRepository
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps an append-only ledger of coach decisions, workout plans and workout outcomes as events,
 * and rebuilds the full ledger from those events on every call. Writing and reading are passed in
 * as suspend functions, so any event sink and reader pair can be used; readEvents receives a lower
 * timestamp bound, an upper bound and a row limit, in that order.
 */
class CoachValidationStore(
    private val writeEvent: suspend (EventEntry) -> Unit,
    private val readEvents: suspend (Long, Long, Int) -> List<EventRow>
) {
    /**
     * Binds both functions to one repository under SOURCE_ID, so every write lands in, and every
     * read comes from, that single source. Each event is inserted as its own one-event
     * StreamBatch.
     */
    constructor(repository: WhoopRepository) : this(
        writeEvent = { event ->
            repository.insert(
                StreamBatch(events = listOf(event)),
                SOURCE_ID
            )
        },
        readEvents = { from, to, limit ->
            repository.recentEvents(SOURCE_ID, from, to, limit)
        }
    )

    /**
     * Returns either an existing record or the newly written one with its revision filled in, so
     * callers should keep the returned value rather than their input.
     */
    suspend fun recordDecision(
        value: CoachValidation.DecisionRecord
    ): CoachValidation.DecisionRecord {
        // The whole ledger is rebuilt from storage before each write, so revisions and duplicate
        // checks only see the events that state() returns within the retention window and row
        // limit.
        val current = state()
        val latest = current.decisions.lastOrNull()
        // Duplicates are checked only against the single most recent decision across all days, not
        // per day. With no stored decision, latest is null, the safe call yields null and never
        // equals the input hash, so a new record is written. The same input and plan hash arriving
        // after some other decision is written again.
        if (latest?.inputHash == value.inputHash && latest.planHash == value.planHash) {
            return latest
        }
        // Revision counts the decisions already stored for the same day. Example: two stored
        // decisions for a day plus a new differing one gives revision 3, even if a decision for
        // another day came in between.
        val record = value.copy(revision = current.decisions.count { it.day == value.day } + 1)
        // The kind string starts with the prefix that state() filters on. The hashes are cut to
        // their first 12 and 8 characters, and take keeps shorter hashes whole.
        writeEvent(
            EventEntry(
                ts = record.generatedAtEpochSec,
                kind = "decision:${record.day}:${record.inputHash.take(12)}:${record.planHash.take(8)}",
                payloadJSON = encodeDecision(record).toString()
            )
        )
        return record
    }

    /**
     * Allows one plan per workout start. The first stored plan for a start timestamp wins, and any
     * later call for that start returns it unchanged and writes nothing, even when the new value's
     * hash differs.
     */
    suspend fun recordWorkoutPlan(
        value: CoachValidation.WorkoutPlanRecord
    ): CoachValidation.WorkoutPlanRecord {
        val current = state()
        // Lists are in timestamp order, so firstOrNull finds the earliest stored plan for that
        // start.
        val existing = current.workoutPlans.firstOrNull { it.workoutStartTs == value.workoutStartTs }
        if (existing != null) return existing
        // Revision is always 1 here, because a second plan for the same start never reaches this
        // write.
        val record = value.copy(revision = 1)
        writeEvent(
            EventEntry(
                ts = record.recordedAtEpochSec,
                kind = "workout_plan:${record.workoutStartTs}:${record.recordHash.take(12)}",
                payloadJSON = encodeWorkoutPlan(record).toString()
            )
        )
        return record
    }

    /**
     * Outcomes for one workout can be revised: a new record is written whenever its recordHash
     * differs from every stored outcome for that start.
     */
    suspend fun recordWorkoutOutcome(
        value: CoachValidation.WorkoutOutcomeRecord
    ): CoachValidation.WorkoutOutcomeRecord {
        val current = state()
        // A match needs both the start timestamp and the record hash, so resubmitting an unchanged
        // outcome returns the stored copy without a write.
        val latest = current.workoutOutcomes.lastOrNull {
            it.workoutStartTs == value.workoutStartTs && it.recordHash == value.recordHash
        }
        if (latest != null) return latest
        // Example: outcomes with hashes A and B exist for a start, so submitting C writes revision
        // 3, while resubmitting A returns the stored A with its old revision.
        val record = value.copy(
            revision = current.workoutOutcomes.count { it.workoutStartTs == value.workoutStartTs } + 1
        )
        writeEvent(
            EventEntry(
                ts = record.recordedAtEpochSec,
                kind = "workout_outcome:${record.workoutStartTs}:${record.recordHash.take(12)}",
                payloadJSON = encodeWorkoutOutcome(record).toString()
            )
        )
        return record
    }

    /**
     * nowEpochSec only sets the start of the retention window and defaults to the current
     * wall-clock time in seconds.
     */
    suspend fun state(
        nowEpochSec: Long = System.currentTimeMillis() / 1_000L
    ): CoachValidation.LedgerState {
        // The window starts five 365-day years (157,680,000 seconds) before now and has no upper
        // end. coerceAtLeast keeps the bound at zero when now is smaller than that span. Rows are
        // sorted by timestamp, then kind, so the lastOrNull, firstOrNull and count lookups above
        // follow event time, with ties broken by kind text, not by insertion order.
        val rows = readEvents(
            (nowEpochSec - RETENTION_SECONDS).coerceAtLeast(0L),
            Long.MAX_VALUE,
            MAX_EVENTS
        ).sortedWith(compareBy<EventRow> { it.ts }.thenBy { it.kind })
        // Rows are split by kind prefix. A payload whose decoder fails yields null and is dropped
        // by mapNotNull, so one corrupt row does not fail the whole read.
        val decisions = rows.filter { it.kind.startsWith("decision:") }.mapNotNull { decodeDecision(it.payloadJSON) }
        val workoutPlans = rows.filter { it.kind.startsWith("workout_plan:") }.mapNotNull { decodeWorkoutPlan(it.payloadJSON) }
        val workoutOutcomes = rows.filter { it.kind.startsWith("workout_outcome:") }.mapNotNull { decodeWorkoutOutcome(it.payloadJSON) }
        // replay is computed from the same three decoded lists, so it always agrees with the lists
        // returned beside it.
        return CoachValidation.LedgerState(
            decisions = decisions,
            workoutPlans = workoutPlans,
            workoutOutcomes = workoutOutcomes,
            replay = CoachValidation.replay(decisions, workoutPlans, workoutOutcomes)
        )
    }

    /**
     * Key names here must match those read in decodeDecision. The list fields are written as JSON
     * arrays and surfaceDirectives as a nested object.
     */
    private fun encodeDecision(value: CoachValidation.DecisionRecord): JSONObject = JSONObject()
        .put("schemaVersion", value.schemaVersion)
        .put("modelVersion", value.modelVersion)
        .put("revision", value.revision)
        .put("day", value.day)
        .put("generatedAtEpochSec", value.generatedAtEpochSec)
        .put("sourceId", value.sourceId)
        .put("sourceEpochDay", value.sourceEpochDay)
        .put("inputHash", value.inputHash)
        .put("planHash", value.planHash)
        .put("evidenceTier", value.evidenceTier)
        .put("sameSourceBaselineDays", value.sameSourceBaselineDays)
        .put("sourceChangedRecently", value.sourceChangedRecently)
        .put("missingInputs", JSONArray(value.missingInputs))
        .put("contextSignals", JSONArray(value.contextSignals))
        .put("recovery", value.recovery)
        .put("sleep", value.sleep)
        .put("exertion", value.exertion)
        .put("capacity", value.capacity)
        .put("hrv", value.hrv)
        .put("restingHr", value.restingHr)
        .put("respiration", value.respiration)
        .put("temperatureDeviation", value.temperatureDeviation)
        .put("spo2", value.spo2)
        .put("call", value.call)
        .put("directive", value.directive)
        .put("intensityAllowed", value.intensityAllowed)
        .put("hardMinutesLow", value.hardMinutesLow)
        .put("hardMinutesHigh", value.hardMinutesHigh)
        .put("targetExertionLow", value.targetExertionLow)
        .put("targetExertionHigh", value.targetExertionHigh)
        .put("commandTitle", value.commandTitle)
        .put("commandAction", value.commandAction)
        .put("commandLimit", value.commandLimit)
        .put("commandRecheck", value.commandRecheck)
        .put("auditPassed", value.auditPassed)
        .put("auditCodes", JSONArray(value.auditCodes))
        .put("surfaceDirectives", JSONObject(value.surfaceDirectives))

    /**
     * Mirrors decodeWorkoutPlan key for key. If a key the decoder reads with a get call is renamed
     * here, stored plans stop decoding and silently vanish from state().
     */
    private fun encodeWorkoutPlan(value: CoachValidation.WorkoutPlanRecord): JSONObject = JSONObject()
        .put("schemaVersion", value.schemaVersion)
        .put("modelVersion", value.modelVersion)
        .put("revision", value.revision)
        .put("day", value.day)
        .put("workoutStartTs", value.workoutStartTs)
        .put("recordedAtEpochSec", value.recordedAtEpochSec)
        .put("sourceId", value.sourceId)
        .put("sourceEpochDay", value.sourceEpochDay)
        .put("decisionPlanHash", value.decisionPlanHash)
        .put("sport", value.sport)
        .put("sportFamily", value.sportFamily)
        .put("call", value.call)
        .put("intensityAllowed", value.intensityAllowed)
        .put("durationLow", value.durationLow)
        .put("durationHigh", value.durationHigh)
        .put("hardMinutesHigh", value.hardMinutesHigh)
        .put("targetExertionLow", value.targetExertionLow)
        .put("targetExertionHigh", value.targetExertionHigh)
        .put("startingCapacity", value.startingCapacity)
        .put("startingRecovery", value.startingRecovery)
        .put("startingDayExertion", value.startingDayExertion)
        .put("recordHash", value.recordHash)

    /**
     * Outcome payloads carry no modelVersion, and decodeWorkoutOutcome does not read one.
     */
    private fun encodeWorkoutOutcome(value: CoachValidation.WorkoutOutcomeRecord): JSONObject = JSONObject()
        .put("schemaVersion", value.schemaVersion)
        .put("revision", value.revision)
        .put("day", value.day)
        .put("workoutStartTs", value.workoutStartTs)
        .put("recordedAtEpochSec", value.recordedAtEpochSec)
        .put("sourceId", value.sourceId)
        .put("sourceEpochDay", value.sourceEpochDay)
        .put("sport", value.sport)
        .put("sportFamily", value.sportFamily)
        .put("plannedTarget", value.plannedTarget)
        .put("completedDurationMinutes", value.completedDurationMinutes)
        .put("completedSessionExertion", value.completedSessionExertion)
        .put("averageHr", value.averageHr)
        .put("peakHr", value.peakHr)
        .put("hrEvidence", value.hrEvidence)
        .put("hrCoveragePct", value.hrCoveragePct)
        .put("reportedDifficulty", value.reportedDifficulty)
        .put("muscularFatiguePct", value.muscularFatiguePct)
        .put("sessionQualityPct", value.sessionQualityPct)
        .put("painReported", value.painReported)
        .put("strengthLoadPoints", value.strengthLoadPoints)
        .put("strengthSetCount", value.strengthSetCount)
        .put("strengthExerciseCount", value.strengthExerciseCount)
        .put("strengthTotalReps", value.strengthTotalReps)
        .put("strengthVolumeKg", value.strengthVolumeKg)
        .put("strengthTopSetKg", value.strengthTopSetKg)
        .put("strengthAverageRir", value.strengthAverageRir)
        .put("nextMorningDay", value.nextMorningDay)
        .put("responseState", value.responseState)
        .put("responseSummary", value.responseSummary)
        .put("complete", value.complete)
        .put("recordHash", value.recordHash)

    /**
     * Any exception while parsing, such as malformed JSON or a required key read with getInt,
     * getString, getLong or getBoolean being absent, is caught by runCatching and turned into
     * null.
     */
    private fun decodeDecision(raw: String): CoachValidation.DecisionRecord? = runCatching {
        val o = JSONObject(raw)
        // schemaVersion falls back to 1 when the key is missing, so older payloads without it
        // still decode. A missing surfaceDirectives object decodes as an empty map.
        CoachValidation.DecisionRecord(
            schemaVersion = o.optInt("schemaVersion", 1),
            modelVersion = o.getInt("modelVersion"),
            revision = o.getInt("revision"),
            day = o.getString("day"),
            generatedAtEpochSec = o.getLong("generatedAtEpochSec"),
            sourceId = o.getString("sourceId"),
            sourceEpochDay = o.stringOrNull("sourceEpochDay"),
            inputHash = o.getString("inputHash"),
            planHash = o.getString("planHash"),
            evidenceTier = o.getString("evidenceTier"),
            sameSourceBaselineDays = o.getInt("sameSourceBaselineDays"),
            sourceChangedRecently = o.getBoolean("sourceChangedRecently"),
            missingInputs = o.strings("missingInputs"),
            contextSignals = o.strings("contextSignals"),
            recovery = o.doubleOrNull("recovery"),
            sleep = o.doubleOrNull("sleep"),
            exertion = o.doubleOrNull("exertion"),
            capacity = o.doubleOrNull("capacity"),
            hrv = o.doubleOrNull("hrv"),
            restingHr = o.intOrNull("restingHr"),
            respiration = o.doubleOrNull("respiration"),
            temperatureDeviation = o.doubleOrNull("temperatureDeviation"),
            spo2 = o.doubleOrNull("spo2"),
            call = o.getString("call"),
            directive = o.getString("directive"),
            intensityAllowed = o.getBoolean("intensityAllowed"),
            hardMinutesLow = o.getInt("hardMinutesLow"),
            hardMinutesHigh = o.getInt("hardMinutesHigh"),
            targetExertionLow = o.intOrNull("targetExertionLow"),
            targetExertionHigh = o.intOrNull("targetExertionHigh"),
            commandTitle = o.getString("commandTitle"),
            commandAction = o.getString("commandAction"),
            commandLimit = o.getString("commandLimit"),
            commandRecheck = o.getString("commandRecheck"),
            auditPassed = o.getBoolean("auditPassed"),
            auditCodes = o.strings("auditCodes"),
            surfaceDirectives = o.optJSONObject("surfaceDirectives")?.let { directives ->
                directives.keys().asSequence().associateWith { directives.getString(it) }
            } ?: emptyMap()
        )
    }.getOrNull()

    /**
     * Follows the same rules as decodeDecision: any parse failure gives null, and schemaVersion
     * defaults to 1.
     */
    private fun decodeWorkoutPlan(raw: String): CoachValidation.WorkoutPlanRecord? = runCatching {
        val o = JSONObject(raw)
        CoachValidation.WorkoutPlanRecord(
            schemaVersion = o.optInt("schemaVersion", 1),
            modelVersion = o.getInt("modelVersion"),
            revision = o.getInt("revision"),
            day = o.getString("day"),
            workoutStartTs = o.getLong("workoutStartTs"),
            recordedAtEpochSec = o.getLong("recordedAtEpochSec"),
            sourceId = o.getString("sourceId"),
            sourceEpochDay = o.stringOrNull("sourceEpochDay"),
            decisionPlanHash = o.getString("decisionPlanHash"),
            sport = o.getString("sport"),
            sportFamily = o.getString("sportFamily"),
            call = o.getString("call"),
            intensityAllowed = o.getBoolean("intensityAllowed"),
            durationLow = o.intOrNull("durationLow"),
            durationHigh = o.intOrNull("durationHigh"),
            hardMinutesHigh = o.getInt("hardMinutesHigh"),
            targetExertionLow = o.intOrNull("targetExertionLow"),
            targetExertionHigh = o.intOrNull("targetExertionHigh"),
            startingCapacity = o.doubleOrNull("startingCapacity"),
            startingRecovery = o.doubleOrNull("startingRecovery"),
            startingDayExertion = o.doubleOrNull("startingDayExertion"),
            recordHash = o.getString("recordHash")
        )
    }.getOrNull()

    /**
     * Follows the same pattern without modelVersion. completedDurationMinutes, hrEvidence,
     * responseState, responseSummary and complete are read with get calls, so a payload missing
     * any of them is dropped.
     */
    private fun decodeWorkoutOutcome(raw: String): CoachValidation.WorkoutOutcomeRecord? = runCatching {
        val o = JSONObject(raw)
        CoachValidation.WorkoutOutcomeRecord(
            schemaVersion = o.optInt("schemaVersion", 1),
            revision = o.getInt("revision"),
            day = o.getString("day"),
            workoutStartTs = o.getLong("workoutStartTs"),
            recordedAtEpochSec = o.getLong("recordedAtEpochSec"),
            sourceId = o.getString("sourceId"),
            sourceEpochDay = o.stringOrNull("sourceEpochDay"),
            sport = o.getString("sport"),
            sportFamily = o.getString("sportFamily"),
            plannedTarget = o.getString("plannedTarget"),
            completedDurationMinutes = o.getInt("completedDurationMinutes"),
            completedSessionExertion = o.doubleOrNull("completedSessionExertion"),
            averageHr = o.intOrNull("averageHr"),
            peakHr = o.intOrNull("peakHr"),
            hrEvidence = o.getString("hrEvidence"),
            hrCoveragePct = o.intOrNull("hrCoveragePct"),
            reportedDifficulty = o.intOrNull("reportedDifficulty"),
            muscularFatiguePct = o.doubleOrNull("muscularFatiguePct"),
            sessionQualityPct = o.doubleOrNull("sessionQualityPct"),
            painReported = o.booleanOrNull("painReported"),
            strengthLoadPoints = o.intOrNull("strengthLoadPoints"),
            strengthSetCount = o.intOrNull("strengthSetCount"),
            strengthExerciseCount = o.intOrNull("strengthExerciseCount"),
            strengthTotalReps = o.intOrNull("strengthTotalReps"),
            strengthVolumeKg = o.doubleOrNull("strengthVolumeKg"),
            strengthTopSetKg = o.doubleOrNull("strengthTopSetKg"),
            strengthAverageRir = o.doubleOrNull("strengthAverageRir"),
            nextMorningDay = o.stringOrNull("nextMorningDay"),
            responseState = o.getString("responseState"),
            responseSummary = o.getString("responseSummary"),
            complete = o.getBoolean("complete"),
            recordHash = o.getString("recordHash")
        )
    }.getOrNull()

    /**
     * SOURCE_ID names the one event stream that the repository constructor reads and writes. The
     * other two constants bound each state() read.
     */
    companion object {
        const val SOURCE_ID = "alvovel-coach-validation"
        private const val RETENTION_SECONDS = 5L * 365L * 24L * 60L * 60L
        // This is the row limit passed to every read. Once the window holds more events than this,
        // state(), and with it every revision count and duplicate check, sees only the rows the
        // reader returns.
        private const val MAX_EVENTS = 10_000
    }
}
