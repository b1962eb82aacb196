/*
 * Saves and reloads a per-workout strength summary as metric-series rows under one source id,
 * stored by day with each key prefixed by the session start timestamp. save clamps the counts and
 * volume to zero or more, and leaves out top-set and RIR values that fail their range checks. load
 * picks the stored session start nearest the requested one, within five minutes, and rebuilds the
 * dose from its rows. Storage goes through two injected suspend functions, or through a repository
 * via the secondary constructor.
 */
package app.alvovel.data

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Local archive for what a completed strength session did.
 */
class StrengthDoseStore(
    private val upsertRows: suspend (List<MetricSeriesRow>) -> Unit,
    private val rowsForDay: suspend (String, String) -> List<MetricSeriesRow>,
) {
    constructor(repo: WhoopRepository) : this(
        upsertRows = { rows -> repo.upsertMetricSeries(rows) },
        rowsForDay = { source, day -> repo.metricSeriesForDay(source, day) },
    )

    suspend fun save(dose: StrengthDose) {
        val p = prefix(dose.workoutStartTs)
        // Keys join the prefix and metric name, so start 1000 with "sets" gives
        // "session_1000_sets".
        fun row(key: String, value: Number) = MetricSeriesRow(SOURCE_ID, dose.day, p + key, value.toDouble())
        // A missing, non-finite or non-positive top set writes no row, so load returns null for
        // it.
        val topSet = dose.topSetKg?.takeIf { it.isFinite() && it > 0.0 }
        val averageRir = dose.averageRir?.takeIf { it.isFinite() && it in 0.0..10.0 }
        upsertRows(listOfNotNull(
            row(KEY_SETS, dose.setCount.coerceAtLeast(0)),
            row(KEY_EXERCISES, dose.exerciseCount.coerceAtLeast(0)),
            row(KEY_REPS, dose.totalReps.coerceAtLeast(0)),
            row(KEY_VOLUME_KG, dose.volumeKg.coerceAtLeast(0.0)),
            topSet?.let { row(KEY_TOP_SET_KG, it) },
            averageRir?.let { row(KEY_AVERAGE_RIR, it) },
            row(KEY_WARMUP_SETS, dose.warmupSetCount.coerceAtLeast(0)),
            row(KEY_BODYWEIGHT_SETS, dose.bodyweightSetCount.coerceAtLeast(0)),
        ))
    }

    suspend fun load(day: String, workoutStartTs: Long): StrengthDose? {
        val rows = rowsForDay(SOURCE_ID, day)
        // Each key yields the start timestamp between "session_" and the next underscore, and keys
        // that don't parse are skipped. A row saved at 1000 matches a request at 1200 (gap 200),
        // but not one at 1400 (gap 400).
        val nearest = rows
            .mapNotNull { it.key.removePrefix(KEY_PREFIX).substringBefore('_').toLongOrNull() }
            .distinct()
            .minByOrNull { abs(it - workoutStartTs) }
            ?.takeIf { abs(it - workoutStartTs) <= MATCH_TOLERANCE_SECONDS }
            ?: return null
        // Later rows with the same key override earlier ones.
        val values = rows.associate { it.key to it.value }
        fun metric(key: String) = values[prefix(nearest) + key]
        // A missing set, exercise, rep or volume row makes the whole load return null. Warmup and
        // bodyweight counts default to 0 when their rows are absent.
        return StrengthDose(
            day = day,
            workoutStartTs = nearest,
            setCount = metric(KEY_SETS)?.roundToInt() ?: return null,
            exerciseCount = metric(KEY_EXERCISES)?.roundToInt() ?: return null,
            totalReps = metric(KEY_REPS)?.roundToInt() ?: return null,
            volumeKg = metric(KEY_VOLUME_KG) ?: return null,
            topSetKg = metric(KEY_TOP_SET_KG),
            averageRir = metric(KEY_AVERAGE_RIR),
            warmupSetCount = metric(KEY_WARMUP_SETS)?.roundToInt() ?: 0,
            bodyweightSetCount = metric(KEY_BODYWEIGHT_SETS)?.roundToInt() ?: 0,
        )
    }

    companion object {
        const val SOURCE_ID = "alvovel-strength-dose"
        private const val KEY_PREFIX = "session_"
        private const val KEY_SETS = "sets"
        private const val KEY_EXERCISES = "exercises"
        private const val KEY_REPS = "reps"
        private const val KEY_VOLUME_KG = "volume_kg"
        private const val KEY_TOP_SET_KG = "top_set_kg"
        private const val KEY_AVERAGE_RIR = "average_rir"
        private const val KEY_WARMUP_SETS = "warmup_sets"
        private const val KEY_BODYWEIGHT_SETS = "bodyweight_sets"
        /**
         * 300 seconds, compared against the absolute gap between start timestamps.
         */
        private const val MATCH_TOLERANCE_SECONDS = 5L * 60L
        private fun prefix(startTs: Long) = "$KEY_PREFIX${startTs}_"
    }
}
