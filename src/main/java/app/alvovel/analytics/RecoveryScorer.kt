/*
 * Turns one night's HRV, resting heart rate, respiration and skin-temperature deviation into a
 * 0-100 recovery score, measured against per-driver baselines. HRV and RHR become z-scores, which
 * are mapped to directional scores and averaged over the weights of the drivers that are present.
 * Respiration and skin temperature then subtract weighted stability penalties from that average.
 * score is the main path and also returns per-metric evidence and a confidence, and the
 * BaselineState overload of recovery returns only its overall value. The DriverBaseline overload
 * computes a bare number with fewer input checks, while restingHR and band are standalone helpers.
 */
package app.alvovel.analytics

import app.alvovel.data.HrSample
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.roundToInt

/**
 * v2 Recovery: autonomic support -> stability/deviation penalty.
 *
 * - Autonomic support is an evidence-weighted average of directional features:
 *   HRV > baseline helps and lower RHR helps. Missing RHR drops required weight.
 * - Respiration and skin temperature are stability penalties: deviation in either
 *   direction lowers the score, not "better is higher".
 * - Sleep is not part of the score ([wSleep] is 0).
 */
object RecoveryScorer {

    /**
     * Copied into every RecoveryScore through that class's default parameter.
     */
    const val modelVersion = 2

    /**
     * The directional weights sum to 0.70 and the stability weights to 0.30. Only the directional
     * ones divide the average, so a missing RHR leaves the score averaged over HRV alone.
     */
    const val wHRV   = 0.45
    const val wRHR   = 0.25
    const val wResp  = 0.15
    const val wSkinTemp = 0.15
    const val wSleep = 0.0

    /**
     * directionalScore returns this value at z = 0. stabilityScore never exceeds stabilityCenter,
     * so stabilityPenalty is zero at z = 0.
     */
    const val directionalCenter = 70.0
    const val directionalPointsPerZ = 15.0
    const val stabilityCenter = 70.0
    /** Not used by the v2 score. */
    const val sleepPerfCenter = 0.85

    /**
     * At |z| = 1 the stability score is 50 and the penalty 20, which removes 3 points after wResp
     * is applied. |z| is capped at 4 and the score floored at 5, so the largest unweighted penalty
     * is 65.
     */
    const val stabilityPenaltyPerAbsZ = 20.0

    /**
     * Upper bounds are exclusive in band, so 34.0 is yellow and 67.0 is green.
     */
    const val bandRedMax    = 34.0
    const val bandYellowMax = 67.0

    /**
     * Bucket width for restingHR, in the same unit as HrSample.ts.
     */
    const val restingHRWindowS = 300
    /** Minimum valid nights before a baseline is used for scoring. */
    const val minBaselineNights = 7
    /** Skin-temperature deviation that counts as one z unit. */
    const val skinTempDevScale = 0.5

    /**
     * The secondary constructor takes BaselineState.baseline as mean and keeps its spread.
     */
    data class DriverBaseline(val mean: Double, val spread: Double) {
        constructor(state: BaselineState) : this(state.baseline, state.spread)
    }

    enum class Confidence { USABLE, STRONG }

    /**
     * Directional metrics carry a score and a penalty of 0.0. Stability metrics carry a null score
     * and their weighted penalty.
     */
    data class MetricEvidence(
        val current: Double,
        val baseline: Double,
        val delta: Double,
        val deltaPct: Double?,
        val z: Double,
        val score: Double?,
        val penalty: Double,
        val baselineNights: Int,
    )

    data class RecoveryScore(
        val overall: Double,
        val autonomic: Double,
        val hrv: MetricEvidence,
        val rhr: MetricEvidence?,
        val respiration: MetricEvidence?,
        val temperature: MetricEvidence?,
        val stabilityPenalty: Double,
        val evidenceWeight: Double,
        val baselineNights: Int,
        val confidence: Confidence,
        val modelVersion: Int = RecoveryScorer.modelVersion,
    )

    /**
     * Averages bpm in consecutive windows starting at start and returns the lowest window average,
     * rounded. Returns null when no sample lies in start..end.
     */
    fun restingHR(hr: List<HrSample>, start: Long, end: Long): Int? {
        val w = hr.filter { it.ts in start..end }
        if (w.isEmpty()) return null
        val windowS = RecoveryScorer.restingHRWindowS
        val buckets = mutableListOf<Double>()
        var t = start
        while (t < end) {
            val b = w.filter { it.ts >= t && it.ts < t + windowS }
            // Empty buckets are skipped rather than counted as zero.
            if (b.isNotEmpty()) buckets.add(b.sumOf { it.bpm }.toDouble() / b.size)
            t += windowS
        }
        /**
         * The whole-range mean is used only when no bucket holds a sample, for example when start
         * equals end and the loop never runs.
         */
        return (buckets.minOrNull() ?: (w.sumOf { it.bpm }.toDouble() / w.size)).roundToInt()
    }

    fun band(score: Double) = when {
        score < bandRedMax    -> "red"
        score < bandYellowMax -> "yellow"
        else                  -> "green"
    }

    // --- Driver scores (0-100) -------------------------------------------------

    /** Z from a driver's baseline; the spread is scaled by 1.253 (MAD-to-sd)
        and floored at 1e-9 so a zero spread does not divide by zero. */
    internal fun zScore(value: Double, mean: Double, spread: Double): Double =
        (value - mean) / maxOf(spread * 1.253, 1e-9)

    /**
     * z is clamped to ±3, so results run from 25 to 100, and any z of 2 or more already reaches
     * 100.
     */
    internal fun directionalScore(z: Double): Double =
        (directionalCenter + directionalPointsPerZ * z.coerceIn(-3.0, 3.0)).coerceIn(5.0, 100.0)

    internal fun stabilityScore(z: Double): Double =
        (stabilityCenter - stabilityPenaltyPerAbsZ * abs(z).coerceIn(0.0, 4.0)).coerceIn(5.0, stabilityCenter)

    internal fun stabilityPenalty(z: Double): Double =
        (stabilityCenter - stabilityScore(z)).coerceAtLeast(0.0)

    /**
     * Recovery from plain driver baselines. Without a usable HRV baseline,
     * returns null rather than pretending a score can be produced.
     */
    fun recovery(
        hrv: Double, rhr: Double?, resp: Double?,
        hrvBaseline: DriverBaseline?, rhrBaseline: DriverBaseline?, respBaseline: DriverBaseline?,
        /** Ignored; sleep is not part of the v2 score. */
        sleepPerf: Double?,
        /** Skin-temperature deviation, divided by [skinTempDevScale] before the
         * stability penalty. */
        skinTempDev: Double? = null,
        /** When false, no score is produced. */
        hrvBaselineUsable: Boolean = true,
    ): Double? {
        // HRV is the autonomic anchor; without it there is no score.
        if (!hrvBaselineUsable) return null
        val hJ = hrv.takeIf { hrvBaseline != null && it > 0 } ?: return null
        val hB = hrvBaseline?.takeIf { it.mean > 0 } ?: return null
        // HRV is compared on a log scale, with spread/mean serving as the relative spread. For hrv
        // 60, mean 50 and spread 5, z is 0.182 / (0.1 × 1.253) ≈ 1.45, which gives a score of
        // about 91.8.
        val hrvZ = zScore(ln(hJ), ln(hB.mean), hB.spread / hB.mean)
        var hrvScore = directionalScore(hrvZ)
        var autonomic = wHRV * hrvScore
        var autonomicW = wHRV

        rhr?.takeIf { it.isFinite() }
            ?.let { r -> rhrBaseline?.let { autonomic += wRHR * directionalScore(zScore(it.mean, r, it.spread)); autonomicW += wRHR } }

        var stability = 0.0
        // Respiration counts only when both the value and its baseline exist, while skin
        // temperature needs no baseline.
        resp?.takeIf { it.isFinite() }
            ?.let { r -> respBaseline?.let { stability += wResp * stabilityPenalty(zScore(r, it.mean, it.spread)) } }
        skinTempDev?.takeIf { it.isFinite() }
            ?.let { stability += wSkinTemp * stabilityPenalty(it / skinTempDevScale) }

        if (autonomicW <= 0.0) return null
        return ((autonomic / autonomicW) - stability).coerceIn(0.0, 100.0)
    }

    fun score(
        hrv: Double, rhr: Double?, resp: Double?,
        hrvBaseline: BaselineState,
        rhrBaseline: BaselineState?,
        respBaseline: BaselineState?,
        skinTempDev: Double? = null,
    ): RecoveryScore? {
        // Rejects non-finite or out-of-range HRV, and any baseline that is not flagged usable or
        // has fewer than minBaselineNights valid nights.
        if (!hrv.isFinite() || hrv !in 5.0..250.0 || !hrvBaseline.usable || hrvBaseline.nValid < minBaselineNights) return null
        val baseline = DriverBaseline(hrvBaseline)
        if (baseline.mean <= 0) return null

        val hrvZ = zScore(ln(hrv), ln(baseline.mean), baseline.spread / baseline.mean)
        val hrvScore = directionalScore(hrvZ)
        val hrvEvidence = metricEvidence(
            current = hrv,
            baseline = baseline.mean,
            z = hrvZ,
            score = hrvScore,
            penalty = 0.0,
            baselineNights = hrvBaseline.nValid,
        )

        var directional = wHRV * hrvScore
        var directionalWeight = wHRV

        val usableRhrBase = rhrBaseline?.takeIf { it.usable && it.nValid >= minBaselineNights }
        // An RHR outside 30..120, or one without a usable baseline, is dropped silently, which
        // leaves directionalWeight at wHRV.
        val rhrEvidence = rhr?.takeIf { it.isFinite() && it in 30.0..120.0 }
            ?.let { r ->
                usableRhrBase?.let { base ->
                    // Higher RHR than baseline lowers perceived directional recovery.
                    val rhrZ = zScore(r, base.baseline, base.spread)
                    // Negating z makes an RHR below baseline raise the score, matching the
                    // DriverBaseline path.
                    val rhrScore = directionalScore(-rhrZ)
                    directional += wRHR * rhrScore
                    directionalWeight += wRHR
                    metricEvidence(r, base.baseline, rhrZ, rhrScore, 0.0, base.nValid)
                }
            }

        var stability = 0.0
        val usableRrBase = respBaseline?.takeIf { it.usable && it.nValid >= minBaselineNights }
        val respEvidence = resp?.takeIf { it.isFinite() && it in 6.0..30.0 }
            ?.let { r ->
                usableRrBase?.let { base ->
                    val rrZ = zScore(r, base.baseline, base.spread)
                    val penalty = wResp * stabilityPenalty(rrZ)
                    stability += penalty
                    metricEvidence(r, base.baseline, rrZ, null, penalty, base.nValid)
                }
            }
        var skinTempEvidence: MetricEvidence? = null
        // Deviations beyond ±3 are ignored. Within that range z can reach 6, but stabilityScore
        // caps |z| at 4.
        skinTempDev?.takeIf { it.isFinite() && kotlin.math.abs(it) <= 3.0 }
            ?.let { dev ->
                val z = dev / skinTempDevScale
                val penalty = wSkinTemp * stabilityPenalty(z)
                stability += penalty
                // A baseline of 0.0 makes deltaPct null and delta equal to dev.
                skinTempEvidence = metricEvidence(dev, 0.0, z, null, penalty, 0)
            }

        // For example, an HRV score of 91.8 and an RHR score of 70 give (41.31 + 17.5) / 0.70 ≈
        // 84.0. A respiration z of 1 then subtracts 3, leaving about 81.0, which band reports as
        // green.
        val overall = (directional / directionalWeight - stability).coerceIn(0.0, 100.0)
        // STRONG needs a trusted HRV baseline, a trusted RHR baseline, and an RHR value that
        // passed its checks; otherwise the confidence is USABLE.
        val strong = hrvBaseline.trusted && rhrEvidence != null && usableRhrBase?.trusted == true
        // evidenceWeight sums the weights of the drivers that contributed, from 0.45 for HRV alone
        // up to 1.0.
        return RecoveryScore(
            overall = overall,
            autonomic = directional / directionalWeight,
            hrv = hrvEvidence,
            rhr = rhrEvidence,
            respiration = respEvidence,
            temperature = skinTempEvidence,
            stabilityPenalty = stability,
            evidenceWeight = (directionalWeight + (if (respEvidence != null) wResp else 0.0) +
                (if (skinTempEvidence != null) wSkinTemp else 0.0)).coerceIn(0.0, 1.0),
            baselineNights = hrvBaseline.nValid,
            confidence = if (strong) Confidence.STRONG else Confidence.USABLE,
        )
    }

    private fun metricEvidence(
        current: Double,
        baseline: Double,
        z: Double,
        score: Double?,
        penalty: Double,
        baselineNights: Int,
    ): MetricEvidence {
        val delta = current - baseline
        // deltaPct is null exactly when the baseline is zero, which avoids dividing by zero.
        val deltaPct = baseline.takeIf { it != 0.0 }?.let { ((current / it) - 1.0) * 100.0 }
        return MetricEvidence(
            current = current,
            baseline = baseline,
            delta = delta,
            deltaPct = deltaPct,
            z = z,
            score = score,
            penalty = penalty,
            baselineNights = baselineNights,
        )
    }

    /** Overall value of [score]; [sleepPerf] is ignored. */
    fun recovery(hrv: Double, rhr: Double?, resp: Double?,
                 hrvBaseline: BaselineState, rhrBaseline: BaselineState?, respBaseline: BaselineState?,
                 sleepPerf: Double?, skinTempDev: Double? = null): Double? =
        score(hrv, rhr, resp, hrvBaseline, rhrBaseline, respBaseline, skinTempDev)?.overall
}
