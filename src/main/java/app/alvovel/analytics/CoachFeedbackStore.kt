package app.alvovel.analytics

import app.alvovel.data.EventEntry
import app.alvovel.data.EventRow
import app.alvovel.data.StreamBatch
import app.alvovel.data.WhoopRepository
import org.json.JSONObject

/**
 * Persists the user's reaction to one concrete recommendation version.
 *
 * Feedback is keyed to a plan hash, so a reaction recorded for one version of
 * the day's recommendation is not applied to a different plan for that day.
 */
class CoachFeedbackStore(
    private val writeEvent: suspend (EventEntry) -> Unit,
    private val readEvents: suspend (Long, Long, Int) -> List<EventRow>,
) {
    /**
     * Both reads and writes use SOURCE_ID, so this store sees only its own events.
     */
    constructor(repository: WhoopRepository) : this(
        writeEvent = { event ->
            repository.insert(
                StreamBatch(events = listOf(event)),
                deviceId = SOURCE_ID,
            )
        },
        readEvents = { from, to, limit ->
            repository.recentEvents(
                deviceId = SOURCE_ID,
                fromEpochSec = from,
                toEpochSec = to,
                limit = limit,
            )
        },
    )

    suspend fun record(
        day: String,
        planHash: String,
        useful: Boolean,
        nowEpochSec: Long = System.currentTimeMillis() / 1000L,
    ): CoachRecommendationFeedback {
        // Reads retained feedback first so the new timestamp can be ordered after any earlier
        // reaction to this plan.
        val existing = all(nowEpochSec)
        // all() returns feedback oldest-first, so the last matching row is the
        // latest opinion for this plan.
        val priorForPlan = existing.lastOrNull { it.day == day && it.planHash == planHash }
        // Bumping past the prior row keeps the new reaction strictly newest even if the clock went
        // back or two taps share a second: prior at 100, now 90, gives 101.
        val timestamp = maxOf(
            nowEpochSec,
            priorForPlan?.let { it.recordedAtEpochSec + 1L } ?: nowEpochSec,
        )
        val feedback = CoachRecommendationFeedback(
            day = day,
            planHash = planHash,
            useful = useful,
            recordedAtEpochSec = timestamp,
        )
        val payload = JSONObject()
            .put("schemaVersion", SCHEMA_VERSION)
            .put("day", feedback.day)
            .put("planHash", feedback.planHash)
            .put("useful", feedback.useful)
            .put("recordedAtEpochSec", feedback.recordedAtEpochSec)
        writeEvent(
            EventEntry(
                ts = timestamp,
                // Append one immutable row per reaction. The database keeps the
                // decision and its timestamp; the app decodes all retained rows
                // and treats the newest row as the current opinion.
                kind = "$EVENT_PREFIX:$day:${planHash.take(12)}:${if (useful) "useful" else "not_yet"}",
                payloadJSON = payload.toString(),
            )
        )
        return feedback
    }

    suspend fun all(nowEpochSec: Long = System.currentTimeMillis() / 1000L): List<CoachRecommendationFeedback> {
        // Five years back, clamped at zero so a small or zero clock never asks for a negative
        // start.
        val retentionFloor = maxOf(nowEpochSec - RETENTION_SECONDS, 0L)
        // At most 2,000 rows are read; rows that fail to decode are dropped, and only the newest
        // row per day and plan survives, returned oldest-first.
        return readEvents(retentionFloor, Long.MAX_VALUE, MAX_EVENTS)
            .mapNotNull { decode(it.payloadJSON) }
            .groupBy { it.day to it.planHash }
            .mapNotNull { (_, rows) -> rows.maxByOrNull { it.recordedAtEpochSec } }
            .sortedBy { it.recordedAtEpochSec }
    }

    /**
     * Returns null when no retained reaction exists for this day and plan.
     */
    suspend fun forPlan(day: String, planHash: String): CoachRecommendationFeedback? =
        all().lastOrNull { it.day == day && it.planHash == planHash }

    /**
     * A malformed payload or a missing or mistyped field yields null instead of throwing, so one
     * bad row cannot break reading.
     */
    private fun decode(payloadJson: String): CoachRecommendationFeedback? = runCatching {
        val json = JSONObject(payloadJson)
        CoachRecommendationFeedback(
            day = json.getString("day"),
            planHash = json.getString("planHash"),
            useful = json.getBoolean("useful"),
            recordedAtEpochSec = json.getLong("recordedAtEpochSec"),
        )
    }.getOrNull()

    companion object {
        const val SOURCE_ID = "alvovel-coach-feedback"
        private const val EVENT_PREFIX = "feedback"
        private const val SCHEMA_VERSION = 1
        private const val MAX_EVENTS = 2_000
        private const val RETENTION_SECONDS = 5L * 365L * 24L * 3_600L
    }
}
