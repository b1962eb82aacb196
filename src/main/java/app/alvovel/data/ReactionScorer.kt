/*
 * Reduces raw reaction times to a daily session summary, then grades that summary against recent
 * prior medians. summarize returns null for an unusable session, and evaluate reports FORMING for
 * a null session or for fewer than five usable baseline medians.
 */
package app.alvovel.data

import kotlin.math.max

object ReactionScorer {
    const val REQUIRED_VALID_TRIALS = 50
    const val MIN_BASELINE_SESSIONS = 5
    private const val LAPSE_MS = 500.0

    fun summarize(day: String, reactionMs: List<Long>, falseStarts: Int): ReactionSession? {
        // Only responses between 100 ms and 1500 ms count as valid trials
        val valid = reactionMs.map(Long::toDouble).filter { it in 100.0..1500.0 }.sorted()
        // More than two false starts, or fewer than 50 in-range trials, rejects the whole session.
        if (valid.size < REQUIRED_VALID_TRIALS || falseStarts > 2) return null
        return ReactionSession(day, median(valid), valid.average(), valid.last(),
            valid.count { it >= LAPSE_MS }, falseStarts.coerceAtLeast(0), valid.size)
    }

    fun evaluate(today: ReactionSession?, priorMedianMs: List<Double>): ReactionRead {
        // Baseline uses the 14 most recent plausible prior medians
        val baseline = priorMedianMs.filter { it.isFinite() && it in 100.0..1500.0 }.takeLast(14)
        if (today == null || baseline.size < MIN_BASELINE_SESSIONS) {
            return ReactionRead(ReactionRead.Status.FORMING, today?.medianMs, null, null, null, baseline.size)
        }
        val baselineMedian = median(baseline.sorted())
        // Example: a 330 ms median today over a 300 ms baseline gives 10.0, which scores 25 below.
        val slowerPct = ((today.medianMs - baselineMedian) / baselineMedian) * 100.0
        // Maps a 5%..25% slowdown linearly onto a 0..100 score
        val medianScore = ((slowerPct - 5.0) / 20.0 * 100.0).coerceIn(0.0, 100.0)
        // Lapses set a floor, so one lapse yields a signal of at least 55 even without any
        // slowdown.
        val signal = max(medianScore, when {
            today.lapses >= 2 -> 85.0
            today.lapses == 1 -> 55.0
            else -> 0.0
        })
        val status = when {
            // SLOW is checked first, so it wins when both thresholds hold.
            slowerPct >= 20.0 || today.lapses >= 2 -> ReactionRead.Status.SLOW
            slowerPct >= 10.0 || today.lapses == 1 -> ReactionRead.Status.WATCH
            else -> ReactionRead.Status.STEADY
        }
        return ReactionRead(status, today.medianMs, baselineMedian, slowerPct, signal, baseline.size)
    }
    /**
     * Needs a non-empty sorted list; even sizes average the two middle values.
     */
    private fun median(sorted: List<Double>): Double {
        val mid = sorted.size / 2
        return if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2.0
    }
}
