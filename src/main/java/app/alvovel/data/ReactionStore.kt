/*
 * Flattens one reaction session into six metric rows that share a source id and a day, and
 * rebuilds a session from those rows. save writes through the injected upsert function. read and
 * evaluate fetch rows through the injected query function, so either function can be swapped
 * without a repository. evaluate passes the day's session and all earlier medians to
 * ReactionScorer.
 */
package app.alvovel.data

import kotlin.math.roundToInt

/**
 * Stores one Alvovel-owned daily reaction summary without trial-by-trial timing.
 */
class ReactionStore(
    private val upsertRows: suspend (List<MetricSeriesRow>) -> Unit,
    private val queryRows: suspend (String, String, String, String) -> List<MetricSeriesRow>,
) {
    /**
     * Binds the upsert function and the query function to the matching repository methods.
     */
    constructor(repo: WhoopRepository) : this(
        upsertRows = { rows -> repo.upsertMetricSeries(rows) },
        queryRows = { source, metric, from, to -> repo.metricSeries(source, metric, from, to) },
    )

    private fun row(session: ReactionSession, metric: String, value: Double): MetricSeriesRow =
        MetricSeriesRow(SOURCE_ID, session.day, metric, value)

    suspend fun save(session: ReactionSession) {
        upsertRows(
            listOf(
                row(session, KEY_MEDIAN, session.medianMs.toDouble()),
                row(session, KEY_MEAN, session.meanMs.toDouble()),
                row(session, KEY_SLOWEST, session.slowestMs.toDouble()),
                row(session, KEY_LAPSES, session.lapses.toDouble()),
                row(session, KEY_FALSE_STARTS, session.falseStarts.toDouble()),
                row(session, KEY_VALID_TRIALS, session.validTrials.toDouble()),
            ),
        )
    }

    /**
     * Any one of the six metrics missing makes the whole result null. Counts come back as doubles
     * and are rounded to Int, so a stored 3.0 gives 3.
     */
    suspend fun read(day: String): ReactionSession? { return ReactionSession(
            day = day,
            medianMs = readValue(day, KEY_MEDIAN) ?: return null,
            meanMs = readValue(day, KEY_MEAN) ?: return null,
            slowestMs = readValue(day, KEY_SLOWEST) ?: return null,
            lapses = (readValue(day, KEY_LAPSES) ?: return null).roundToInt(),
            falseStarts = (readValue(day, KEY_FALSE_STARTS) ?: return null).roundToInt(),
            validTrials = (readValue(day, KEY_VALID_TRIALS) ?: return null).roundToInt(),
        ) }

    /**
     * Passing day as both range ends limits the query to that day, and only the first returned
     * row's value is used.
     */
    private suspend fun readValue(day: String, metric: String): Double? =
        queryRows(SOURCE_ID, metric, day, day).firstOrNull()?.value

    /**
     * session may be null, and it is still handed to the scorer. Day strings are compared as text,
     * so the history excludes the requested day itself.
     */
    suspend fun evaluate(day: String): ReactionRead? {
        val session = read(day)
        // Earlier medians, oldest first, form the personal history for scoring.
        return ReactionScorer.evaluate(
            session,
            queryRows(SOURCE_ID, KEY_MEDIAN, "0000-01-01", day)
                .filter { it.day < day }
                .sortedBy { it.day }
                .map { it.value },
        )
    }

    companion object {
        /**
         * Every row this class writes or queries is tagged with this id, keeping these metrics
         * apart from other sources.
         */
        const val SOURCE_ID: String = "alvovel-reaction-v2"
        const val KEY_MEDIAN: String = "median_ms"
        const val KEY_MEAN: String = "mean_ms"
        const val KEY_SLOWEST: String = "slowest_ms"
        const val KEY_LAPSES: String = "lapses"
        const val KEY_FALSE_STARTS: String = "false_starts"
        const val KEY_VALID_TRIALS: String = "valid_trials"
    }
}
