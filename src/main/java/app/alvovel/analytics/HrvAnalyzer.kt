package app.alvovel.analytics

import app.alvovel.data.RrInterval
import kotlin.math.abs

/**
 * HRV analysis pipeline.
 *
 * rMSSD / SDNN / MeanRR with the cleaning steps:
 *   1. Range filter: keep R-R in [300, 2000] ms
 *   2. Ectopic rejection: check |RR_i - localMedian(RR_i-2..RR_i+2)| / localMedian > 0.20
 *   3. RMSSD on cleaned_R-R
 *   4. Minimum 20 beats after cleaning (else return null metrics)
 *
 * All functions are pure.
 */
object HrvAnalyzer {

    // ── Constants ──────────────────────────────────────────────────────────────

    const val RR_MIN_MS = 300.0     // lower bound of accepted R-R (ms)
    const val RR_MAX_MS = 2000.0    // upper bound of accepted R-R (ms)
    const val ECTOPIC_WINDOW_RADIUS = 2  // ±2 beats for local median
    const val ECTOPIC_THRESHOLD = 0.20   // 20% deviation from local median
    /**
     * A single beat gives no successive difference, so this minimum keeps the metrics from resting
     * on too few differences.
     */
    const val MIN_BEATS = 20         // minimum clean beats for valid metrics

    // ── Result ─────────────────────────────────────────────────────────────────

    /**
     * Full HRV analysis result with raw counts for transparency.
     *
     * @param rmssd RMSSD in ms (null if < 20 clean beats)
     * @param sdnn SDNN in ms (standard deviation of all NN intervals)
     * @param meanNN Mean NN interval in ms
     * @param pnn50 pNN50 — percent of intervals differing > 50ms
     * @param nInput Raw intervals submitted
     * @param nClean Intervals surviving cleanup
     */
    data class HrvResult(
        val rmssd: Double?,
        val sdnn: Double?,
        val meanNN: Double?,
        val pnn50: Double?,
        val nInput: Int,
        val nClean: Int,
    ) {
        companion object {
            /**
             * The clean count is reported as 0 even when some intervals did survive cleaning but
             * too few to reach the minimum.
             */
            fun empty(nInput: Int) = HrvResult(null, null, null, null, nInput, 0)
        }
    }

    // ── Public API ─────────────────────────────────────────────────────────────

    /**
     * Analyze a list of R-R intervals in a time window.
     *
     * @param rr R-R intervals
     * @param windowStart Optional window start. Intervals before this are excluded.
     * @param windowEnd Optional window end. Intervals after this are excluded.
     * @return HRV metrics computed only from cleanable intervals
     */
    fun analyze(
        rr: List<RrInterval>,
        windowStart: Long? = null,
        windowEnd: Long? = null,
    ): HrvResult {
        val filtered = rr.filter {
            val ts = it.ts
            // Both window bounds are inclusive, and a null bound leaves that side open.
            !(windowStart != null && ts < windowStart) && !(windowEnd != null && ts > windowEnd)
        }

        val rawPlainMs = filtered.map { it.rrMs.toDouble() }
        return analyzeRaw(rawPlainMs)
    }

    /** Analyze plain raw R-R ms values. */
    fun analyzeRaw(rawRR: List<Double>): HrvResult {
        val nInput = rawRR.size

        val cleaned = cleanRR(rawRR)
        // Every metric is nulled together, so callers never see a partial result.
        if (cleaned.size < MIN_BEATS) {
            return HrvResult.empty(nInput)
        }

        val rmssd = rmssdRaw(cleaned)
        val sdnn = sdnnRaw(cleaned)
        val meanNN = cleaned.sum() / cleaned.size.toDouble()

        var nn50 = 0
        for (i in 1 until cleaned.size) {
            if (abs(cleaned[i] - cleaned[i - 1]) > 50.0) nn50++
        }
        // Division is safe because cleaned holds at least MIN_BEATS values, which gives 19 or more
        // differences.
        val pnn50 = (nn50.toDouble() / (cleaned.size - 1).toDouble()) * 100.0

        return HrvResult(
            rmssd = rmssd,
            sdnn = sdnn,
            meanNN = meanNN,
            pnn50 = pnn50,
            nInput = nInput,
            nClean = cleaned.size,
        )
    }

    // ── Cleaning ───────────────────────────────────────────────────────────────

    /** Preprocessing pipeline: range filter → ectopic rejection. */
    fun cleanRR(rr: List<Double>): List<Double> {
        val rangeClean = rangeFilter(rr)
        // The range filter runs first so that out-of-range artifacts cannot skew the local medians
        // used for ectopic rejection.
        return rejectEctopic(rangeClean)
    }

    /** Keep only intervals in [RR_MIN_MS, RR_MAX_MS] range. */
    fun rangeFilter(rr: List<Double>): List<Double> =
        rr.filter { it >= RR_MIN_MS && it <= RR_MAX_MS }

    /** Reject ectopic intervals: remove if |RR_i - localMedian| / localMedian > threshold. */
    fun rejectEctopic(nn: List<Double>): List<Double> {
        // A list this short has too few neighbours to judge any beat, so it is returned unchanged.
        if (nn.size <= ECTOPIC_WINDOW_RADIUS) return nn

        val result = ArrayList<Double>(nn.size)
        for (i in nn.indices) {
            val lo = maxOf(0, i - ECTOPIC_WINDOW_RADIUS)
            // Near the ends the window is truncated rather than padded, so an edge beat is judged
            // by fewer neighbours.
            val hi = minOf(nn.size - 1, i + ECTOPIC_WINDOW_RADIUS)

            // Build local window excluding the candidate value
            val window = ArrayList<Double>(hi - lo)
            for (j in lo..hi) {
                // The candidate is left out of the window so its own value cannot pull the median
                // toward itself.
                if (j != i) window.add(nn[j])
            }

            if (window.size < 2) {
                result.add(nn[i]) // Can't compare, keep it
                continue
            }

            val localMedian = median(window)
            if (localMedian <= 0.0) {
                result.add(nn[i])
                continue
            }

            // For example, a 1000 ms beat against a local median of 800 deviates by 0.25, so it is
            // dropped.
            val deviation = abs(nn[i] - localMedian) / localMedian
            // Each beat is judged against the original neighbours rather than the filtered output,
            // so one rejection does not shift the later windows.
            if (deviation <= ECTOPIC_THRESHOLD) {
                result.add(nn[i])
            }
            // else: discard ectopic beat
        }
        return result
    }

    // ── Metric Computation ──────────────────────────────────────────────────────

    /** Compute RMSSD: sqrt(mean(diff^2)) where diff_i = RR_i+1 - RR_i. */
    fun rmssdRaw(nn: List<Double>): Double? {
        if (nn.size < 2) return null
        var sumSq = 0.0
        for (i in 1 until nn.size) {
            val diff = nn[i] - nn[i - 1]
            sumSq += diff * diff
        }
        // This is the population mean over size - 1 differences, unlike SDNN below, which uses the
        // sample (n - 1) variance of the values themselves.
        return kotlin.math.sqrt(sumSq / (nn.size - 1))
    }

    /** Compute SDNN: sd(nn_intervals). */
    fun sdnnRaw(nn: List<Double>): Double? {
        if (nn.size < 2) return null
        val mean = nn.sum() / nn.size
        var sumSq = 0.0
        for (v in nn) sumSq += (v - mean) * (v - mean)
        return kotlin.math.sqrt(sumSq / (nn.size - 1))
    }

    /** Median of a list. */
    fun median(values: List<Double>): Double {
        val sorted = values.sorted()
        val n = sorted.size
        // An empty list gives 0.0, which the ectopic check treats as having no usable median.
        if (n == 0) return 0.0
        return if (n % 2 == 1) sorted[n / 2]
        else (sorted[n / 2 - 1] + sorted[n / 2]) / 2.0
    }
}
