/*
 * Scores tonight's overnight resting heart rate and HRV against a personal trailing baseline,
 * giving a 0 to 100 activation index with a level, confidence and explanation. evaluate checks
 * today's readings, keeps the in-range prior nights from the last 30, and folds each signal's
 * history through Baselines. The two z-scores from Baselines.deviation merge into combinedZ, which
 * drives the index, the level and the sentence from the private explanation helper. An implausible
 * today value or fewer than seven eligible nights yields null.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import kotlin.math.exp
import kotlin.math.roundToInt

/**
 * Present-state overnight autonomic activation. It compares recent overnight
 * RHR and HRV with their own trailing baselines, combines the two z-scores,
 * and maps the result to a stable 0...100 activation scale. This is not
 * stress, and it is not a clinical/recovery score.
 */
object AutonomicActivation {
    /**
     * Chosen from combinedZ in evaluate. TYPICAL is the band strictly between -0.75 and 0.75, and
     * HIGH also needs the signed-signal test.
     */
    enum class Level(val label: String) {
        LOWER("Below usual"),
        TYPICAL("Within range"),
        ELEVATED("Elevated"),
        HIGH("High"),
    }

    /**
     * Set only by how many nights were eligible: 7 to 13 gives ESTIMATED, and 14 or more gives
     * PERSONALIZED.
     */
    enum class Confidence(val label: String) {
        ESTIMATED("Estimated"),
        PERSONALIZED("Personalized"),
    }

    /**
     * Each delta is today minus baseline, so a positive rhrDeltaBpm or a negative hrvDeltaMs
     * points toward more activation.
     */
    data class Result(
        val index: Int,
        val level: Level,
        val confidence: Confidence,
        val baselineNights: Int,
        val rhrToday: Int,
        val hrvToday: Double,
        val rhrBaseline: Double,
        val hrvBaseline: Double,
        val rhrDeltaBpm: Double,
        val hrvDeltaMs: Double,
        val hrvDeltaPct: Double,
        val combinedZ: Double,
        val explanation: String,
    )

    const val MIN_BASELINE_NIGHTS = 7
    const val TRUSTED_BASELINE_NIGHTS = 14
    private const val WINDOW_NIGHTS = 30

    /**
     * priorDays must be oldest -> newest and already exclude today. Each day is
     * eligible only when both signals are physiologically plausible.
     */
    fun evaluate(
        today: DailyMetric,
        priorDays: List<DailyMetric>,
    ): Result? {
        // A missing or out-of-range value ends the evaluation with null. The bounds match those of
        // the baseline filter below.
        val rhrToday = today.restingHr?.takeIf { it in 30..120 } ?: return null
        val hrvToday = today.avgHrv?.takeIf { it.isFinite() && it in 5.0..250.0 } ?: return null

        // The window is cut before filtering, so 30 nights with ten gaps leave 20 eligible.
        // Because priorDays runs oldest to newest, takeLast keeps the latest nights.
        val eligible =
            priorDays.takeLast(WINDOW_NIGHTS).filter {
                val rhr = it.restingHr
                val hrv = it.avgHrv
                rhr != null && rhr in 30..120 && hrv != null && hrv.isFinite() && hrv in 5.0..250.0
            }
        if (eligible.size < MIN_BASELINE_NIGHTS) return null

        val rhrBaseline =
            Baselines.foldHistory(
                eligible.map { it.restingHr?.toDouble() },
                Baselines.restingHRCfg,
            )
        val hrvBaseline =
            Baselines.foldHistory(
                eligible.map { it.avgHrv },
                Baselines.hrvCfg,
            )

        val rhrZ = Baselines.deviation(rhrToday.toDouble(), rhrBaseline).z
        val hrvZ = Baselines.deviation(hrvToday, hrvBaseline).z

        // Higher RHR is higher activation; lower HRV is higher activation.
        val combinedZ = ((rhrZ - hrvZ) / 2.0).coerceIn(-3.0, 3.0)
        // A logistic curve centred on 50: combinedZ 0 gives 50, and 1.0 gives 100/(1+e^-1.15),
        // about 76. The clamp at 3 keeps the index between about 3 and 97.
        val rawActivation = 100.0 / (1.0 + exp(-1.15 * combinedZ))
        val index = rawActivation.roundToInt().coerceIn(0, 100)
        // Needs rhrZ - hrvZ of at least 3, with RHR above baseline and HRV below it. For example,
        // rhrZ 2.0 and hrvZ -1.2 give 1.6 and qualify, but rhrZ 3.5 with hrvZ 0.2 gives 1.65 and
        // does not.
        val disagreement =
            combinedZ >= 1.5 && rhrZ > 0.0 && hrvZ < 0.0
        // The HIGH branch must stay first, because every such case also meets the ELEVATED
        // threshold.
        val level =
            when {
                disagreement -> Level.HIGH
                combinedZ >= 0.75 -> Level.ELEVATED
                combinedZ <= -0.75 -> Level.LOWER
                else -> Level.TYPICAL
            }
        val rhrDelta = rhrToday - rhrBaseline.baseline
        val hrvDelta = hrvToday - hrvBaseline.baseline
        // Avoids dividing by a zero baseline.
        val hrvPct =
            if (hrvBaseline.baseline > 0.0) hrvDelta / hrvBaseline.baseline * 100.0 else 0.0

        return Result(
            index = index,
            level = level,
            confidence =
                if (eligible.size >= TRUSTED_BASELINE_NIGHTS) {
                    Confidence.PERSONALIZED
                } else {
                    Confidence.ESTIMATED
                },
            baselineNights = eligible.size,
            rhrToday = rhrToday,
            hrvToday = hrvToday,
            rhrBaseline = rhrBaseline.baseline,
            hrvBaseline = hrvBaseline.baseline,
            rhrDeltaBpm = rhrDelta,
            hrvDeltaMs = hrvDelta,
            hrvDeltaPct = hrvPct,
            combinedZ = combinedZ,
            explanation = explanation(level, rhrDelta, hrvPct),
        )
    }

    private fun explanation(
        level: Level,
        rhrDelta: Double,
        hrvPct: Double,
    ): String =
        when (level) {
            Level.HIGH ->
                "HRV is below your usual range while resting heart rate is higher. This non-specific " +
                    "pattern can follow training, poor sleep, illness, alcohol, dehydration, or life stress."

            Level.ELEVATED ->
                "Your paired overnight signals show more autonomic activation than usual. Use symptoms, " +
                    "sleep, and the shared daily plan for context."

            Level.LOWER ->
                "Overnight HRV and resting heart rate show less activation than your recent range. This " +
                    "does not by itself authorize harder training."

            Level.TYPICAL ->
                when {
                    // Reached only for TYPICAL. The RHR check wins when both apply, so a 3 bpm
                    // rise with a 15 percent HRV drop gets the resting-heart-rate sentence.
                    rhrDelta > 2.0 ->
                        "Resting heart rate is mildly higher, while the paired HRV signal keeps the overall " +
                            "pattern within your usual range."

                    hrvPct < -10.0 ->
                        "HRV is mildly lower, while the paired resting-heart-rate signal keeps the overall " +
                            "pattern within your usual range."

                    else ->
                        "Overnight HRV and resting heart rate are within your recent personal range."
                }
        }
}
