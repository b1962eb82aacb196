/*
 * Stores an adaptation receipt checkpoint as numeric metric rows under one source id and day, and
 * rebuilds it later. Each key is the workout start timestamp, wrapped in a prefix, plus a field
 * suffix. save turns enum fields into ordinals and the next-morning date into an epoch day, then
 * upserts all rows in one call. load reads the day's rows, picks the stored start nearest the
 * requested one within five minutes, and decodes the values back. Both directions rely on the enum
 * ordinal order staying the same.
 */
package app.alvovel.data

import app.alvovel.analytics.AdaptationReceipt
import java.time.LocalDate
import kotlin.math.abs
import kotlin.math.roundToInt

/** Persists adaptation receipt checkpoints as metric series rows keyed by session start. */
internal class AdaptationReceiptCheckpointStore(
    private val upsertRows: suspend (List<MetricSeriesRow>) -> Unit,
    private val rowsForDay: suspend (source: String, day: String) -> List<MetricSeriesRow>,
) {
    /**
     * Binds the two storage lambdas to the repository's metric-series upsert and per-day query.
     */
    constructor(repo: WhoopRepository) : this(
        upsertRows = { rows -> repo.upsertMetricSeries(rows) },
        rowsForDay = { source, day -> repo.metricSeriesForDay(source, day) },
    )

    suspend fun save(checkpoint: AdaptationReceiptCheckpoint) {
        // For a start of 1700000000, keys look like "session_1700000000_state".
        val prefix = prefix(checkpoint.workoutStartTs)
        // listOfNotNull drops null domain states and a null next day, so those fields write no row
        // and load reads them back as null.
        val rows = listOfNotNull(
            checkpoint.save(prefix, KEY_STATE, checkpoint.state.ordinal),
            checkpoint.doseState?.let { checkpoint.save(prefix, KEY_DOSE, it.ordinal) },
            checkpoint.cardiacState?.let { checkpoint.save(prefix, KEY_CARDIAC, it.ordinal) },
            checkpoint.bodyState?.let { checkpoint.save(prefix, KEY_BODY, it.ordinal) },
            checkpoint.sleepState?.let { checkpoint.save(prefix, KEY_SLEEP, it.ordinal) },
            checkpoint.reportedState?.let { checkpoint.save(prefix, KEY_REPORTED, it.ordinal) },
            checkpoint.save(prefix, KEY_COMPARABLE, checkpoint.comparableSessions),
            checkpoint.nextMorningDay?.let {
                // The ISO date string becomes an epoch day. A malformed string throws here, before
                // anything is upserted.
                checkpoint.save(prefix, KEY_NEXT_DAY, java.time.LocalDate.parse(it).toEpochDay())
            },
            checkpoint.save(prefix, KEY_EVALUATED_AT, checkpoint.evaluatedAtEpochSec),
            checkpoint.save(prefix, KEY_MODEL_VERSION, checkpoint.modelVersion),
        )
        upsertRows(rows)
    }

    suspend fun load(day: String, workoutStartTs: Long): AdaptationReceiptCheckpoint? {
        val rows = rowsForDay(SOURCE_ID, day)
        // Recovers each stored start from its key. For example, "session_1700000000_dose_state"
        // loses the prefix and is cut at the first underscore, giving 1700000000. Keys without a
        // numeric start are skipped.
        val starts = rows.mapNotNull { row ->
            row.key.removePrefix(KEY_PREFIX).substringBefore('_').toLongOrNull()
        }.distinct()
        // Only a (near-)identical verdict timestamp may be hydrated.
        val actualStart = starts.minByOrNull { abs(it - workoutStartTs) }
            ?.takeIf { abs(it - workoutStartTs) <= MATCH_TOLERANCE_SECONDS }
            ?: return null
        // On duplicate keys, associate keeps the last row.
        val byKey = rows.associate { it.key to it.value }
        fun value(key: String) = byKey[prefix(actualStart) + key]
        // Ordinals are rounded from the stored Double. An out-of-range ordinal yields a null
        // domain instead of failing.
        fun domain(key: String) = value(key)?.roundToInt()
            ?.let { AdaptationReceipt.DomainState.entries.getOrNull(it) }
        // The checkpoint carries the matched stored start, not the requested one. For example, a
        // request for 1700000100 matches a stored 1700000000 (100 ≤ 300). A missing or unknown
        // state, or a missing evaluation time, returns null. A missing comparable count becomes 0,
        // and a missing model version becomes 1.
        return AdaptationReceiptCheckpoint(
            day = day,
            workoutStartTs = actualStart,
            state = AdaptationReceipt.State.entries.getOrNull(value(KEY_STATE)?.roundToInt() ?: return null) ?: return null,
            doseState = domain(KEY_DOSE),
            cardiacState = domain(KEY_CARDIAC),
            bodyState = domain(KEY_BODY),
            sleepState = domain(KEY_SLEEP),
            reportedState = domain(KEY_REPORTED),
            comparableSessions = value(KEY_COMPARABLE)?.roundToInt() ?: 0,
            nextMorningDay = value(KEY_NEXT_DAY)?.let { LocalDate.ofEpochDay(it.toLong()).toString() },
            evaluatedAtEpochSec = value(KEY_EVALUATED_AT)?.toLong() ?: return null,
            modelVersion = value(KEY_MODEL_VERSION)?.roundToInt() ?: 1,
        )
    }

    companion object {
        /** Largest start-time distance, in seconds, at which a stored checkpoint still matches. */
        private const val MATCH_TOLERANCE_SECONDS = 5L * 60L
        const val SOURCE_ID = "alvovel-adaptation-receipt"
        const val MODEL_VERSION = 1
        fun from(
            result: AdaptationReceipt.Result,
            day: String,
            workoutStartTs: Long,
            evaluatedAt: Long,
        ): AdaptationReceiptCheckpoint {
            // associateBy keeps the last domain per key. Domain keys other than the five read
            // below are ignored.
            val domains = result.domains.associateBy { it.key }
            return AdaptationReceiptCheckpoint(
                day = day,
                workoutStartTs = workoutStartTs,
                state = result.state,
                doseState = domains["dose"]?.state,
                cardiacState = domains["cardiac"]?.state,
                bodyState = domains["body"]?.state,
                sleepState = domains["sleep"]?.state,
                reportedState = domains["reported"]?.state,
                comparableSessions = result.comparableSessions,
                nextMorningDay = result.nextMorningDay,
                evaluatedAtEpochSec = evaluatedAt,
            )
        }

        private const val KEY_PREFIX = "session_"
        private const val KEY_STATE = "state"
        private const val KEY_DOSE = "dose_state"
        private const val KEY_CARDIAC = "cardiac_state"
        private const val KEY_BODY = "body_state"
        private const val KEY_SLEEP = "sleep_state"
        private const val KEY_REPORTED = "reported_state"
        private const val KEY_COMPARABLE = "comparable_sessions"
        private const val KEY_NEXT_DAY = "next_morning_epoch_day"
        private const val KEY_EVALUATED_AT = "evaluated_at"
        private const val KEY_MODEL_VERSION = "model_version"
        /**
         * The trailing underscore separates the start from the suffix, which load relies on when
         * splitting keys.
         */
        private fun prefix(workoutStartTs: Long) = "$KEY_PREFIX${workoutStartTs}_"
        /**
         * Every value is stored as a Double. Long epoch seconds convert exactly only while they
         * stay below 2^53.
         */
        private fun AdaptationReceiptCheckpoint.save(prefix: String, suffix: String, value: Number) =
            MetricSeriesRow(SOURCE_ID, day, prefix + suffix, value.toDouble())
    }
}
