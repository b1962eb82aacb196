package app.alvovel.data

import kotlin.math.roundToInt

object SubjectiveLoadScorer {

    /**
     * Null = no valid per-field values (all missing/non-finite) → no Subjective Load.
     * Out-of-range values are clamped to 0..100; a single value already computes a 0..100 score.
     */
    fun score(checkIn: MorningCheckIn): SubjectiveLoad? {
        val contributions = listOf(
            // energy, sleep feel and drive count inverted; stress and soreness count directly.
            // Only answered fields contribute.
            checkIn.energyPct?.let {
                val v = validPct(it)
                // Energy is inverted: energy 30 adds 0.30 * 70 = 21 to the weighted sum.
                if (v != null) 0.30 to (100 - v) else null
            },
            checkIn.stressPct?.let {
                val v = validPct(it)
                if (v != null) 0.20 to v else null
            },
            checkIn.sorenessPct?.let {
                val v = validPct(it)
                if (v != null) 0.20 to v else null
            },
            checkIn.sleepFeelPct?.let {
                val v = validPct(it)
                if (v != null) 0.20 to (100 - v) else null
            },
            checkIn.drivePct?.let {
                val v = validPct(it)
                if (v != null) 0.10 to (100 - v) else null
            },
        ).filterNotNull()
        // Empty list means no valid answers, and returning here also avoids dividing by zero
        // weight.
        if (contributions.isEmpty()) return null
        val answeredWeight = contributions.sumOf { it.first }
        // Dividing by answered weight rescales to 0..100 when fields are missing, e.g. only stress
        // 80 gives 0.2*80/0.2 = 80.
        val score = contributions.sumOf { it.first * it.second } / answeredWeight
        return SubjectiveLoad(
            score = score.coerceIn(0.0, 100.0),
            coveragePct = (answeredWeight * 100)
                .roundToInt()
                .coerceIn(0, 100),
            answeredDimensions = contributions.size,
        )
    }

    /**
     * NaN and infinities count as unanswered; finite values are clamped to 0..100.
     */
    private fun validPct(value: Double?): Double? = value
        ?.takeIf { it.isFinite() }
        ?.coerceIn(0.0, 100.0)
}
