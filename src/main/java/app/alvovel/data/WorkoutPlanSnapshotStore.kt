/*
 * Stores a workout plan snapshot as numeric metric rows, one row per field, and rebuilds it from a
 * day's rows. Each row key combines a prefix built from the workout start timestamp with a field
 * key. Reads and writes go through two injected suspend functions, and the secondary constructor
 * connects them to the repository. saveIfAbsent calls load first, so it writes nothing when a
 * snapshot already exists near that start time.
 */
package app.alvovel.data

import kotlin.math.abs
import kotlin.math.roundToInt

class WorkoutPlanSnapshotStore(
    private val upsertRows: suspend (List<MetricSeriesRow>) -> Unit,
    private val rowsForDay: suspend (String, String) -> List<MetricSeriesRow>,
) {
    constructor(repo: WhoopRepository) : this(
        upsertRows = { rows -> repo.upsertMetricSeries(rows) },
        rowsForDay = { source, day -> repo.metricSeriesForDay(source, day) },
    )

    suspend fun saveIfAbsent(snapshot: WorkoutPlanSnapshot): WorkoutPlanSnapshot {
        // Returns the stored snapshot instead of the argument, so the caller gets the values that
        // were saved earlier.
        load(snapshot.day, snapshot.workoutStartTs)?.let { return it }
        val prefix = prefix(snapshot.workoutStartTs)
        // A null optional field writes no row, and load turns that missing row back into null.
        upsertRows(
            listOfNotNull(
                row(snapshot, prefix, KEY_CALL, snapshot.callCode),
                snapshot.targetExertionLow?.let { row(snapshot, prefix, KEY_TARGET_LOW, it) },
                snapshot.targetExertionHigh?.let { row(snapshot, prefix, KEY_TARGET_HIGH, it) },
                row(snapshot, prefix, KEY_HARD_MINUTES_HIGH, snapshot.hardMinutesHigh),
                snapshot.startingCapacity?.let { row(snapshot, prefix, KEY_START_CAPACITY, it) },
                snapshot.startingRecovery?.let { row(snapshot, prefix, KEY_START_RECOVERY, it) },
                snapshot.startingDayExertion?.let { row(snapshot, prefix, KEY_START_EXERTION, it) },
                snapshot.expectedFinishCapacityLow?.let { row(snapshot, prefix, KEY_FINISH_CAPACITY_LOW, it) },
                snapshot.expectedFinishCapacityHigh?.let { row(snapshot, prefix, KEY_FINISH_CAPACITY_HIGH, it) },
            ),
        )
        return snapshot
    }

    suspend fun load(day: String, workoutStartTs: Long): WorkoutPlanSnapshot? {
        val rows = rowsForDay(SOURCE_ID, day)
        // A key such as "session_3600_call" gives 3600. Keys that do not yield a number are
        // skipped by toLongOrNull.
        val candidateStarts = rows.mapNotNull { row ->
            row.key.removePrefix(KEY_PREFIX).substringBefore('_').toLongOrNull()
        }.distinct()
        // Pick the stored session start closest to the requested one, within the tolerance.
        val startTs = candidateStarts
            .minByOrNull { candidate -> abs(candidate - workoutStartTs) }
            ?.takeIf { candidate -> abs(candidate - workoutStartTs) <= MATCH_TOLERANCE_SECONDS }
            ?: return null
        // If a key repeats, the later row wins.
        val values = rows.associate { row -> row.key to row.value }

        // If the call row is missing, load returns null. A missing hard-minutes row becomes 0.
        // Integer fields are rounded back from the stored Double.
        return WorkoutPlanSnapshot(
            day = day,
            workoutStartTs = startTs,
            callCode = values.valueAt(startTs, KEY_CALL)?.roundToInt() ?: return null,
            targetExertionLow = values.valueAt(startTs, KEY_TARGET_LOW)?.roundToInt(),
            targetExertionHigh = values.valueAt(startTs, KEY_TARGET_HIGH)?.roundToInt(),
            hardMinutesHigh = values.valueAt(startTs, KEY_HARD_MINUTES_HIGH)?.roundToInt() ?: 0,
            startingCapacity = values.valueAt(startTs, KEY_START_CAPACITY),
            startingRecovery = values.valueAt(startTs, KEY_START_RECOVERY),
            startingDayExertion = values.valueAt(startTs, KEY_START_EXERTION),
            expectedFinishCapacityLow = values.valueAt(startTs, KEY_FINISH_CAPACITY_LOW)?.roundToInt(),
            expectedFinishCapacityHigh = values.valueAt(startTs, KEY_FINISH_CAPACITY_HIGH)?.roundToInt(),
        )
    }

    /**
     * Every number is widened to Double, and load rounds it back.
     */
    private fun row(
        snapshot: WorkoutPlanSnapshot,
        prefix: String,
        key: String,
        number: Number,
    ): MetricSeriesRow {
        return MetricSeriesRow(
            SOURCE_ID,
            snapshot.day,
            prefix + key,
            number.toDouble(),
        )
    }

    /**
     * Rebuilds the same prefix-plus-key string that row wrote.
     */
    private fun Map<String, Double>.valueAt(startTs: Long, key: String): Double? {
        return this[prefix(startTs) + key]
    }

    companion object {
        const val SOURCE_ID: String = "alvovel-workout-plan"

        private const val KEY_PREFIX = "session_"
        private const val KEY_CALL: String = "call"
        private const val KEY_TARGET_LOW: String = "target_low"
        private const val KEY_TARGET_HIGH: String = "target_high"
        private const val KEY_HARD_MINUTES_HIGH: String = "hard_minutes_high"
        private const val KEY_START_CAPACITY: String = "start_capacity"
        private const val KEY_START_RECOVERY: String = "start_recovery"
        private const val KEY_START_EXERTION: String = "start_exertion"
        private const val KEY_FINISH_CAPACITY_LOW: String = "finish_capacity_low"
        private const val KEY_FINISH_CAPACITY_HIGH: String = "finish_capacity_high"
        /**
         * Example: stored starts are 900 and 1400, and the request is 1000. The start 900 is 100
         * away, so it is used. If only 1400 were stored, it would be 400 away and load would
         * return null.
         */
        private const val MATCH_TOLERANCE_SECONDS = 300L

        /**
         * The trailing underscore ends the timestamp, which load reads with substringBefore('_').
         */
        private fun prefix(startTs: Long): String = "$KEY_PREFIX${startTs}_"
    }
}
