/*
 * Stores each post-workout assessment as six numeric rows under one source id, with keys shaped as
 * "session_<startTs>_<field>". Assessments are rebuilt by parsing the timestamp back out of those
 * keys. The two injected functions do the writing and the per-day reading, and the secondary
 * constructor binds them to WhoopRepository. load returns the single session nearest a given start
 * time within a tolerance. loadDay returns every parsable session for a day.
 */
package app.alvovel.data

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Persists post-workout input in the local metric-series table. Timestamped keys
 * prevent same-day sessions from overwriting each other.
 */
class WorkoutResponseStore(private val upsertRows: suspend (List<MetricSeriesRow>) -> Unit,
    private val rowsForDay: suspend (String, String) -> List<MetricSeriesRow>) {
    constructor(repo: WhoopRepository) : this({ rows -> repo.upsertMetricSeries(rows) },
        { source, day -> repo.metricSeriesForDay(source, day) })

    suspend fun save(assessment: PostWorkoutAssessment) {
        // All rows share this timestamp prefix. Two sessions on the same day get distinct keys,
        // while saving again with the same start timestamp produces the same keys.
        val p = prefix(assessment.workoutStartTs)
        upsertRows(listOf(
            row(assessment, p, KEY_RPE, assessment.rpe.coerceIn(1, 10).toDouble()),
            row(assessment, p, KEY_GOAL, assessment.goal.ordinal.toDouble()),
            row(assessment, p, KEY_MUSCULAR_FATIGUE, assessment.muscularFatiguePct.coerceIn(0.0, 100.0)),
            row(assessment, p, KEY_SESSION_QUALITY, assessment.sessionQualityPct.coerceIn(0.0, 100.0)),
            row(assessment, p, KEY_PAIN, if (assessment.painDuringOrAfter) 1.0 else 0.0),
            row(assessment, p, KEY_TECHNIQUE, if (assessment.techniqueConcern) 1.0 else 0.0),
        ))
    }

    // Picks the stored session whose start time is nearest, if within the match tolerance.
    suspend fun load(day: String, workoutStartTs: Long): PostWorkoutAssessment? {
        val rows = rowsForDay(SOURCE_ID, day)
        // Keys are parsed back to timestamps. For example, "session_1700000000_rpe" becomes
        // "1700000000_rpe" and then 1700000000. Keys without a numeric middle are skipped, and
        // distinct collapses the six rows of each session.
        val nearest = rows.mapNotNull { it.key.removePrefix(KEY_PREFIX).substringBefore('_').toLongOrNull() }
            .distinct().minByOrNull { abs(it - workoutStartTs) } ?: return null
        // Only the nearest candidate is tested. With a stored start of 1000, a query for 1250
        // differs by 250 and matches, while a query for 1400 differs by 400 and returns null.
        if (abs(nearest - workoutStartTs) > MATCH_TOLERANCE_SECONDS) return null
        return loadFromRows(day, nearest, rows)
    }

    suspend fun loadDay(day: String): List<PostWorkoutAssessment> {
        val rows = rowsForDay(SOURCE_ID, day)
        // Sessions that are missing a required row are dropped. Results follow the order in which
        // their timestamps first appear among the rows.
        return rows.mapNotNull { it.key.removePrefix(KEY_PREFIX).substringBefore('_').toLongOrNull() }
            .distinct().mapNotNull { loadFromRows(day, it, rows) }
    }

    private fun loadFromRows(day: String, startTs: Long, rows: List<MetricSeriesRow>): PostWorkoutAssessment? {
        // When two rows share a key, associate keeps the last one.
        val values = rows.associate { it.key to it.value }
        val p = prefix(startTs)
        // Goal, RPE, fatigue and quality are required, and a missing one yields null. Pain and
        // technique default to false. An out-of-range goal index falls back to ENDURANCE.
        val goalIndex = (values[p + KEY_GOAL] ?: return null).roundToInt()
        val rpe = (values[p + KEY_RPE] ?: return null).roundToInt().coerceIn(1, 10)
        val goal = WorkoutGoal.entries.getOrNull(goalIndex) ?: WorkoutGoal.ENDURANCE
        return PostWorkoutAssessment(day, startTs, rpe,
            goal, values[p + KEY_MUSCULAR_FATIGUE] ?: return null,
            values[p + KEY_SESSION_QUALITY] ?: return null, (values[p + KEY_PAIN] ?: 0.0) >= 0.5,
            (values[p + KEY_TECHNIQUE] ?: 0.0) >= 0.5)
    }

    private fun prefix(startTs: Long) = "$KEY_PREFIX${startTs}_"

    private fun row(a: PostWorkoutAssessment, prefix: String, key: String, value: Double) =
        MetricSeriesRow(SOURCE_ID, a.day, "$prefix$key", value)

    companion object {
        const val SOURCE_ID = "alvovel-workout-response"
        private const val KEY_PREFIX = "session_"
        private const val KEY_RPE = "rpe"
        private const val KEY_GOAL = "goal"
        private const val KEY_MUSCULAR_FATIGUE = "muscular_fatigue_pct"
        private const val KEY_SESSION_QUALITY = "session_quality_pct"
        private const val KEY_PAIN = "pain"
        private const val KEY_TECHNIQUE = "technique_concern"
        // This is 300, compared directly with differences of workoutStartTs, so those timestamps
        // must share its unit.
        private const val MATCH_TOLERANCE_SECONDS = 5 * 60L
    }
}
