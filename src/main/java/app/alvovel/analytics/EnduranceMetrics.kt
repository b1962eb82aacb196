/*
 * Derives endurance signals from heart-rate samples and session totals through stateless
 * functions. These cover speed per heartbeat, second-half minus first-half HR drift after trimming
 * both ends, and post-stop recovery with a recorded-cooldown fallback. driftVerdict turns a drift
 * value into display text. Each call sorts and filters its own list of samples, treating ts as
 * seconds.
 */
package app.alvovel.analytics

import app.alvovel.data.HrSample
import kotlin.math.roundToInt

// Pure helpers for endurance-specific summaries/signals.

object EnduranceMetrics {
    /**
     * The two drop fields stay null in the cooldown fallback, which is also the only case where
     * postWorkoutWindow is false.
     */
    data class HeartRateRecovery(
        val oneMinDrop: Int?,
        val twoMinDrop: Int?,
        val caption: String,
        val message: String,
        val postWorkoutWindow: Boolean,
    )
    /**
     * Speed in meters per minute divided by mean HR, e.g. 10000 m in 3000 s is 200 m/min, which at
     * 150 bpm gives about 1.33. Returns null on missing or non-positive inputs, or on HR under 40.
     */
    fun efficiencyFactor(distanceM: Double?, durationS: Double?, avgHr: Int?): Double? {
        if (distanceM == null || durationS == null || avgHr == null || distanceM <= 0 || durationS <= 0 || avgHr < 40) return null
        val speedMetersPerMin = distanceM / (durationS / 60.0)
        return speedMetersPerMin / avgHr * 100.0 / 100.0
    }
    /** Pa:Hr analog — second-half mean HR minus first-half mean HR over the recorded window (bpm). */
    fun cardiacDriftBpm(samples: List<HrSample>): Double? {
        val s = samples.sortedBy { it.ts }.filter { it.bpm > 0 }
        if (s.size < 20) return null
        val start = s.first().ts; val end = s.last().ts; val span = end - start
        if (span < 600) return null
        // Trims 10% of the span from each end, capped at 600. A 3600 s session keeps 360..3240,
        // split at 1800.
        val warmup = (span * 0.10).toLong().coerceAtMost(600)
        val coolStart = start + warmup
        val coolEnd = end - warmup
        if (coolEnd <= coolStart) return null
        val mid = coolStart + (coolEnd - coolStart) / 2
        // Averages per minute bucket first, so dense sample stretches weigh no more than sparse
        // ones in each half's mean.
        fun bucketMeans(lo: Long, hi: Long): List<Double> = s
            .filter { it.ts in lo until hi }
            .groupBy { it.ts / 60 }
            .values
            .map { bucket -> bucket.map { it.bpm }.average() }
        val h1 = bucketMeans(coolStart, mid)
        // Adding 1 to the exclusive bound keeps the sample at coolEnd.
        val h2 = bucketMeans(mid, coolEnd + 1)
        // Needs eight minute buckets per half. A positive result means HR rose.
        if (h1.size < 8 || h2.size < 8) return null
        return h2.average() - h1.average()
    }

    /** Heart-rate recovery — drop from end-of-session HR to the mean HR in the 45-75s and 105-135s windows after session stop. */
    fun heartRateRecovery(samples: List<HrSample>, startTs: Long, endTs: Long): HeartRateRecovery? {
        val s = samples.filter { it.bpm > 0 }.sortedBy { it.ts }
        if (s.size < 12 || endTs <= startTs) return null
        // End HR is the mean of the final 20 s of samples, else the last sample within 60 s of
        // stop, else no result.
        val workoutHr = s.filter { it.ts in (endTs - 20)..endTs }.map { it.bpm }.takeIf { it.isNotEmpty() }?.average()?.roundToInt()
            ?: s.lastOrNull { it.ts in (endTs - 60)..endTs }?.bpm ?: return null
        // These windows sit around 60 s and 120 s after stop. An empty window gives null.
        val oneMin = s.filter { it.ts in (endTs + 45)..(endTs + 75) }.map { it.bpm }.takeIf { it.isNotEmpty() }?.average()?.roundToInt()
        val twoMin = s.filter { it.ts in (endTs + 105)..(endTs + 135) }.map { it.bpm }.takeIf { it.isNotEmpty() }?.average()?.roundToInt()
        // Clamped at zero, so HR rising after stop reads as a 0 drop.
        val d1 = oneMin?.let { (workoutHr - it).coerceAtLeast(0) }
        val d2 = twoMin?.let { (workoutHr - it).coerceAtLeast(0) }
        if (d1 != null || d2 != null) {
            val caption = "post-workout drop"
            val message = when {
                d1 != null -> "HR was $d1 bpm lower around one minute after the session."
                d2 != null -> "HR was $d2 bpm lower around two minutes after the session."
                else -> "Post-session HR recovery was detected."
            }
            return HeartRateRecovery(d1, d2, caption, message, postWorkoutWindow = true)
        }

        // No post-session samples: fall back to the drop from the late-session peak to the final cooldown HR.
        val recordedWindow = s.filter { it.ts in startTs..endTs }
        // Requiring 720 s keeps the 600-to-60 s peak window inside the session.
        if (recordedWindow.size < 30 || endTs - startTs < 720) return null
        val earlyPeak = recordedWindow.filter { it.ts in (endTs - 600)..(endTs - 60) }.maxByOrNull { it.bpm } ?: return null
        val tail = recordedWindow.filter { it.ts in (endTs - 45)..endTs }.map { it.bpm }
        if (tail.size < 3) return null
        val cooldown = tail.average().roundToInt()
        // Example: a peak of 165 and a tail mean of 148 give 17. Drops under 5 return null.
        val drop = (earlyPeak.bpm - cooldown).coerceAtLeast(0)
        if (drop < 5) return null
        return HeartRateRecovery(
            oneMinDrop = null,
            twoMinDrop = null,
            caption = "cooldown drop",
            message = "HR fell $drop bpm during the recorded cooldown.",
            postWorkoutWindow = false,
        )
    }

    /**
     * Bounds are inclusive: 3.0 falls in the first band and 8.0 in the second. Negative drift also
     * gets the first message.
     */
    fun driftVerdict(driftBpm: Double): String = when {
        driftBpm <= 3.0 -> "Second-half HR stayed within 3 bpm of the first half."
        driftBpm <= 8.0 -> "Second-half HR rose moderately; compare with similar pace, power and conditions."
        else -> "Second-half HR rose substantially. Pace, terrain, heat and workout structure may explain the change."
    }
}
