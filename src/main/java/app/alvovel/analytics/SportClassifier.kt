/*
 * Turns heart-rate and motion summaries for one session into a sport label and a confidence score,
 * with no state kept between calls. A strap activity class can settle the answer at once.
 * Otherwise each matching rule adds a candidate with a capped score, and per-sport priors can
 * raise those scores before the candidates are sorted. A sport is named only when the top
 * candidate reaches minConfidence and leads the runner-up by at least 0.07. Any other outcome is
 * "detected" with a lowered score and the candidates listed as alternatives.
 */
package app.alvovel.analytics

/** Conservative sport classifier. Broad labels beat false-specific labels. */
object SportClassifier {
    /**
     * Every "detected" fallback with a score is capped at 0.59, so it always stays below this
     * threshold.
     */
    const val minConfidence = 0.60
    private const val highMotion = 0.90
    private const val lowMotion = 0.45
    private const val steadyCv = 0.55
    private const val burstyCv = 0.70

    data class Candidate(val sport: String, val confidence: Double, val reason: String)
    data class Result(
        val sport: String,
        val confidence: Double,
        val reason: String = "",
        val alternatives: List<Candidate> = emptyList(),
    )

    fun classify(
        avgHRRPct: Double?,
        zoneTimePct: Map<Int, Double>,
        motionMean: Double?,
        motionCv: Double?,
        bandActivity: Int? = null,
        personalSportPriors: Map<String, Double> = emptyMap(), // sport -> 0..1 confirmation habit
    ): Result {
        /**
         * Codes 2 and 1 return fixed results before any motion or zone data is read; any other
         * value, including null, falls through to the rules.
         */
        when (bandActivity) {
            2 -> return Result("Running", 0.84, "strap activity class reported running", listOf(Candidate("Cardio", 0.42, "HR was elevated but sport-specific context is limited")))
            1 -> return Result("Walking", 0.80, "strap activity class reported walking", listOf(Candidate("Hiking", 0.44, "walking-like rhythm; elevation/GPS would separate hiking")))
        }

        /**
         * A missing cv becomes 1.0, which passes every bursty check and fails every steady one; a
         * missing HRR becomes 0.
         */
        val mean = motionMean ?: return Result("detected", 0.0, "heart rate alone cannot identify sport")
        val cv = motionCv ?: 1.0
        val hrr = avgHRRPct ?: 0.0
        val zones = zoneTimePct
        /**
         * Zone values are compared with whole percentages such as 25 and 45, and an absent zone
         * counts as zero.
         */
        val high = (zones[4] ?: 0.0) + (zones[5] ?: 0.0)
        val low = (zones[1] ?: 0.0) + (zones[2] ?: 0.0)
        val aerobicEffort = (zones[3] ?: 0.0) + high

        /**
         * Rules are independent, so several candidates can match at once. For HIIT with cv 0.8 and
         * hrr 60, the score is 0.60 + 0.08 + 0.04 = 0.72, under its 0.78 cap.
         */
        val candidates = buildList {
            if (high >= 25 && low >= 20) {
                val c = 0.60 + (if (cv >= burstyCv) 0.08 else 0.0) + (if (hrr >= 55) 0.04 else 0.0)
                add(Candidate("HIIT", c.coerceIn(0.0, 0.78), "high-zone and low-zone time alternate like intervals"))
            }
            if (mean <= lowMotion && cv >= burstyCv && hrr in 25.0..70.0) {
                val c = 0.56 + (if (high < 35) 0.04 else 0.0) + (if (mean <= 0.30) 0.03 else 0.0)
                add(Candidate("Strength Training", c.coerceIn(0.0, 0.74), "low rhythmic motion with bursty effort and elevated HR"))
            }
            if (mean >= highMotion && cv <= steadyCv && hrr >= 30) {
                val c = 0.58 + (if (hrr >= 45) 0.05 else 0.0) + (if (cv <= 0.42) 0.04 else 0.0)
                add(Candidate("Running", c.coerceIn(0.0, 0.78), "high-impact rhythmic motion with sustained elevated HR"))
            }
            // Both range ends are inclusive, so a mean of exactly 0.45 can also match the
            // low-motion rules.
            if (mean in lowMotion..highMotion && cv <= steadyCv && hrr < 45) {
                val c = 0.54 + (if (hrr < 35) 0.05 else 0.0) + (if (cv <= 0.42) 0.03 else 0.0)
                add(Candidate("Walking", c.coerceIn(0.0, 0.72), "moderate rhythmic motion at an easier HR response"))
            }
            if (mean <= lowMotion && cv <= steadyCv && hrr >= 40) {
                val c = 0.62 + (if (hrr >= 55) 0.04 else 0.0) + (if (cv <= 0.42) 0.03 else 0.0)
                add(Candidate("Cycling", c.coerceIn(0.0, 0.78), "low-impact steady motion with a genuine cardio HR response"))
            }
            if (mean >= highMotion && cv >= burstyCv && hrr >= 35 && high < 25) {
                // Trampoline's fixed 0.49 can only reach minConfidence through a prior: a prior of
                // 1.0 gives 0.61.
                add(Candidate("Trampoline", 0.49, "high/bouncy bursty motion; needs personal confirmation history"))
            }
            if (hrr >= 40 || aerobicEffort >= 45) {
                add(Candidate("Cardio", 0.44, "HR shows meaningful exercise but motion is not sport-specific"))
            }
        }.map { c ->
            val prior = personalSportPriors.entries.firstOrNull { it.key.equals(c.sport, ignoreCase = true) }?.value?.coerceIn(0.0, 1.0)
            if (prior == null) {
                c
            } else {
                c.copy(
                    confidence = (c.confidence + prior * 0.12).coerceAtMost(0.86),
                    reason = c.reason + "; boosted by your confirmed history",
                )
            }
        }.sortedByDescending { it.confidence }

        val best = candidates.firstOrNull()
            ?: return Result("detected", 0.0, "no strong sport signature")
        val second = candidates.drop(1).firstOrNull()
        /**
         * For example, 0.72 against 0.66 is a margin of 0.06, so it is not a clear winner.
         */
        val clearWinner = second == null || best.confidence - second.confidence >= 0.07
        val confirmationHistory = personalSportPriors.entries.firstOrNull { it.key.equals(best.sport, ignoreCase = true) }?.value?.coerceIn(0.0, 1.0) ?: 0.0
        // Strength Training with little confirmation history and a modest score is only
        // reported as a broad detection.
        val requiresStrengthConfirmation = best.sport == "Strength Training" && confirmationHistory < 0.35 && best.confidence < 0.68
        return if (best.confidence >= minConfidence && clearWinner) {
            if (requiresStrengthConfirmation) {
                // Unlike the named result below, these alternatives include the best candidate
                // itself.
                Result("detected", (best.confidence - 0.02).coerceAtMost(0.59),
                    "best match was ${best.sport}, but strength needs confirmation without motion context",
                    candidates.take(4))
            } else {
                Result(best.sport, best.confidence, best.reason, candidates.drop(1).take(3))
            }
        } else {
            Result("detected", best.confidence.coerceAtMost(0.59),
                "best match was ${best.sport}, but confidence or margin was too low",
                candidates.take(4))
        }
    }
}
