/*
 * Counts the minutes in a time window whose heart rate fell in the moderate or vigorous band of
 * heart-rate reserve (max minus resting). evaluate keeps samples inside the window with plausible
 * bpm, drops repeated timestamps and groups the rest into minute buckets counted from fromTs. It
 * then classifies each bucket by its median bpm. Coverage, the share of window minutes that have
 * any sample, decides between MEASURED and PARTIAL. Bad inputs or no samples give MISSING with
 * zero counts.
 */
package app.alvovel.analytics

import app.alvovel.data.HrSample
import kotlin.math.roundToInt

object CardioExposure {
    /**
     * Coverage at or above this percentage makes the result MEASURED; anything lower is PARTIAL.
     */
    const val MIN_MEASURED_COVERAGE_PCT: Int = 50

    const val MODERATE_HRR_FRACTION: Double = 0.40

    const val VIGOROUS_HRR_FRACTION: Double = 0.60

    enum class Evidence { MISSING, PARTIAL, MEASURED }

    data class State(
        val sourceId: String?,
        val moderateMinutes: Int,
        val vigorousMinutes: Int,
        val totalMinutes: Int,
        val coveragePct: Int?,
        val evidence: Evidence,
        val explanation: String,
    )

    fun evaluate(
        samples: List<HrSample>,
        sourceId: String?,
        fromTs: Long,
        toTs: Long,
        restingHr: Double?,
        maxHr: Double?,
    ): State {
        /**
         * A reversed or empty window, an unknown resting or max rate, or a reserve under 40 bpm
         * all return MISSING.
         */
        if (toTs <= fromTs || restingHr == null || maxHr == null || maxHr - restingHr < 40.0) {
            return missing(sourceId, "Resting and maximum heart rate are needed before this time can be measured.")
        }

        /**
         * Both time bounds are inclusive, and distinctBy keeps the first sample seen for each
         * timestamp.
         */
        val measured =
            samples
                .asSequence()
                .filter { it.ts in fromTs..toTs && it.bpm in 30..240 }
                .distinctBy { it.ts }
                .toList()

        if (measured.isEmpty()) {
            return missing(sourceId, "No daytime heart-rate samples were stored from one consistent source.")
        }

        val minuteBuckets =
            measured
                .groupBy { (it.ts - fromTs) / 60L }
        /**
         * Treats timestamps as seconds and rounds the window up to whole minutes, so 90 seconds
         * counts as 2 minutes.
         */
        val totalMinutes = ((toTs - fromTs + 59L) / 60L).toInt().coerceAtLeast(1)
        /**
         * A sample at exactly toTs can open one bucket past the window, so the percentage is
         * capped at 100.
         */
        val coverage =
            ((minuteBuckets.size.toDouble() / totalMinutes) * 100.0)
                .coerceIn(0.0, 100.0)
                .roundToInt()
        val reserve = maxHr - restingHr

        var moderate = 0
        var vigorous = 0
        // Each minute is classified by its median heart rate as a fraction of heart-rate reserve.
        minuteBuckets.values.forEach { bucket ->
            val fraction =
                ((median(bucket.map { it.bpm }) - restingHr) / reserve)
                    .coerceIn(0.0, 1.0)
            // With resting 60 and max 180 the reserve is 120, so a median of 132 gives 0.6
            // (vigorous), 108 gives 0.4 (moderate) and 100 gives about 0.33 (neither).
            when {
                fraction >= VIGOROUS_HRR_FRACTION -> vigorous += 1
                fraction >= MODERATE_HRR_FRACTION -> moderate += 1
            }
        }

        val evidence = if (coverage >= MIN_MEASURED_COVERAGE_PCT) Evidence.MEASURED else Evidence.PARTIAL
        val raised = moderate + vigorous
        val detail =
            if (evidence == Evidence.PARTIAL) {
                "At least $raised raised-heart-rate ${if (raised == 1) "minute was" else "minutes were"} seen. Heart rate was available for only $coverage% of your day."
            } else if (raised == 0) {
                "No measured minute reached the moderate heart-rate threshold. Easy movement can still be useful."
            } else {
                "$raised raised-heart-rate ${if (raised == 1) "minute was" else "minutes were"} measured. Exercise, movement, heat, stress or illness can all raise heart rate."
            }
        /**
         * The totalMinutes field holds the raised-minute count, not the window length.
         */
        return State(sourceId, moderate, vigorous, raised, coverage, evidence, detail)
    }

    private fun missing(sourceId: String?, explanation: String): State =
        State(
            sourceId = sourceId,
            moderateMinutes = 0,
            vigorousMinutes = 0,
            totalMinutes = 0,
            coveragePct = null,
            evidence = Evidence.MISSING,
            explanation = explanation,
        )

    private fun median(values: List<Int>): Double {
        val sorted = values.sorted()
        val mid = sorted.size / 2
        // An even-sized list averages its two middle values, so 100, 110, 120 and 130 give 115.0.
        return if (sorted.size % 2 == 0) (sorted[mid - 1] + sorted[mid]) / 2.0 else sorted[mid].toDouble()
    }
}
