/*
 * Folds a night-ordered history into a BaselineState: baseline, spread, valid-night count, nights
 * since the last valid one, and a status. deviation then scores a new value against that state as
 * a z-score. Each metric's MetricCfg sets its valid range, a spread floor, and half-lives in
 * nights for the baseline and for the spread.
 */
package app.alvovel.analytics

import kotlin.math.abs
import kotlin.math.pow

/**
 * Personal baselines: an exponentially weighted mean and mean-absolute spread, folded night by
 * night over a history in which null marks a night without a valid reading.
 */
object Baselines {
    val hrvCfg = MetricCfg(minVal = 5.0, maxVal = 250.0, floorSpread = 3.0, halfLifeB = 14.0, halfLifeS = 21.0)
    val restingHRCfg = MetricCfg(minVal = 30.0, maxVal = 120.0, floorSpread = 1.5, halfLifeB = 14.0, halfLifeS = 21.0)
    val respCfg = MetricCfg(minVal = 6.0, maxVal = 30.0, floorSpread = 0.4, halfLifeB = 14.0, halfLifeS = 21.0)

    /** Valid nights before a baseline is provisional, and before it is trusted. */
    private const val PROVISIONAL_NIGHTS = 4
    private const val TRUSTED_NIGHTS = 14
    /** Nights without a valid reading after which the baseline is stale. */
    private const val STALE_NIGHTS = 7

    fun foldHistory(values: List<Double?>, cfg: MetricCfg): BaselineState {
        // Weights come from the half-lives. 14 nights gives a = 1 - 0.5^(1/14) ≈ 0.0483, so a
        // night's pull halves after 14 later nights; 21 nights gives ≈ 0.0325.
        val aB = 1.0 - 0.5.pow(1.0 / cfg.halfLifeB)
        val aS = 1.0 - 0.5.pow(1.0 / cfg.halfLifeS)
        var baseline = 0.0
        var spread = cfg.floorSpread
        var n = 0
        var since = 0
        for (raw in values) {
            // Out-of-range and non-finite readings count as missing nights.
            val x = raw?.takeIf { it.isFinite() && it in cfg.minVal..cfg.maxVal }
            if (x == null) {
                // Gaps before the first valid night are not counted, so a history that opens with
                // missing nights is not stale.
                if (n > 0) since++
                continue
            }
            if (n == 0) {
                // The first valid night sets the baseline outright; the spread stays at its floor
                // until a second night arrives.
                baseline = x
            } else {
                // The spread is measured against the baseline before this night moves it.
                spread = (spread + aS * (abs(x - baseline) - spread)).coerceAtLeast(cfg.floorSpread)
                baseline += aB * (x - baseline)
            }
            n++
            since = 0
        }
        // The order of checks matters: under 4 valid nights is CALIBRATING even when stale. Ten
        // valid nights then 7 missing gives STALE; ten then 2 missing gives PROVISIONAL.
        val status = when {
            n < PROVISIONAL_NIGHTS -> BaselineStatus.CALIBRATING
            since >= STALE_NIGHTS -> BaselineStatus.STALE
            n < TRUSTED_NIGHTS -> BaselineStatus.PROVISIONAL
            else -> BaselineStatus.TRUSTED
        }
        return BaselineState(baseline, spread, n, since, status)
    }

    /** z uses the spread scaled from mean absolute deviation to SD (x1.253). */
    fun deviation(value: Double, state: BaselineState): Deviation {
        // Example: baseline 60, spread 8, value 49 gives z = -11 / 10.024 ≈ -1.10, just outside
        // the within-one band. The ratio falls back to 0 when the baseline is 0, as it is when no
        // valid night was folded.
        val z = (value - state.baseline) / maxOf(state.spread * 1.253, 1e-9)
        val ratio = if (state.baseline != 0.0) value / state.baseline else 0.0
        return Deviation(z, value - state.baseline, ratio, abs(z) <= 1.0)
    }
}
