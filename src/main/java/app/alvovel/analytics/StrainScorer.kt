/*
 * Turns a day of heart-rate samples into Edwards training load and a 0-100 strain score. Samples
 * are averaged per minute; each minute's share of HRmax picks a zone 1-5 whose number is added to
 * the load, split into workout and other time by the caller's windows. trimpToStrain maps load
 * onto 0-100 and strainToTrimp inverts it; WorkoutDetector uses the same zone rule and mapping for
 * single sessions.
 */
package app.alvovel.analytics

import app.alvovel.data.HrSample
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.roundToInt

/**
 * Exertion: Edwards weighted HR-minutes (time in 50-100% HRmax bands weighted 1-5) and the
 * bounded 0-100 presentation, a saturating map of the weighted minutes.
 */
object StrainScorer {
    /** Weighted minutes at which the 0-100 scale reaches about 63. */
    private const val SCALE_TRIMP = 150.0

    data class Evidence(
        val score: Double,
        val measuredMinutes: Int,
        val firstMeasuredMinuteEpoch: Long?,
        val lastMeasuredMinuteEpoch: Long?,
        val totalTrimp: Double,
        val workoutTrimp: Double,
        val nonWorkoutTrimp: Double,
        /** Minutes in Edwards zones 1..5. */
        val minutesByZone: List<Double>,
        val robustAverageHr: Double?,
        val robustPeakHr: Int?,
    )

    /**
     * Saturating curve: a load of 150 gives 63.2, 300 gives 86.5, none reaches 100, and a negative
     * load counts as 0.
     */
    fun trimpToStrain(trimp: Double): Double =
        100.0 * (1.0 - exp(-trimp.coerceAtLeast(0.0) / SCALE_TRIMP))

    fun trimpToStrain(trimp: Int): Double = trimpToStrain(trimp.toDouble())

    /**
     * Strain is capped at 99.9 because 100 would take the log of 0; 99.9 maps back to about 1036.
     */
    fun strainToTrimp(strain: Double): Double =
        -SCALE_TRIMP * ln(1.0 - strain.coerceIn(0.0, 99.9) / 100.0)

    /** Edwards zone 1..5 for a %HRmax, 0 below 50%. */
    internal fun edwardsZone(bpm: Double, maxHrBpm: Double): Int {
        /**
         * Needs a positive maxHrBpm; for example 150 bpm against 190 is 0.79, zone 3.
         */
        val pct = bpm / maxHrBpm
        return when {
            pct >= 0.9 -> 5
            pct >= 0.8 -> 4
            pct >= 0.7 -> 3
            pct >= 0.6 -> 2
            pct >= 0.5 -> 1
            else -> 0
        }
    }

    /**
     * Samples are averaged per clock minute; each measured minute adds its Edwards weight, to
     * the workout share when the minute starts inside a workout window.
     */
    fun dailyEdwardsEvidence(
        samples: List<HrSample>,
        maxHrBpm: Double,
        workoutWindows: List<LongRange> = emptyList(),
    ): Evidence {
        // Readings outside 25-250 bpm are dropped before averaging; floorDiv keeps minute keys
        // aligned for any ts.
        val minutes = samples
            .filter { it.bpm in 25..250 }
            .groupBy { Math.floorDiv(it.ts, 60L) * 60L }
            .mapValues { (_, s) -> s.sumOf { it.bpm }.toDouble() / s.size }
            .toSortedMap()
        val byZone = DoubleArray(5)
        var workout = 0.0
        var other = 0.0
        // A non-positive max leaves every zone and load at 0, while minute counts and HR figures
        // are still filled.
        if (maxHrBpm > 0.0) {
            for ((minute, bpm) in minutes) {
                val zone = edwardsZone(bpm, maxHrBpm)
                if (zone == 0) continue
                byZone[zone - 1] += 1.0
                // A minute counts as workout when its start lies in any window, and a LongRange
                // includes its end.
                if (workoutWindows.any { minute in it }) workout += zone else other += zone
            }
        }
        val total = workout + other
        // Per-minute averages, so each minute weighs the same in the robust figures however many
        // samples it held.
        val values = minutes.values.sorted()
        return Evidence(
            score = trimpToStrain(total),
            measuredMinutes = minutes.size,
            firstMeasuredMinuteEpoch = minutes.keys.firstOrNull(),
            lastMeasuredMinuteEpoch = minutes.keys.lastOrNull(),
            totalTrimp = total,
            workoutTrimp = workout,
            nonWorkoutTrimp = other,
            minutesByZone = byZone.toList(),
            robustAverageHr = values.takeIf { it.isNotEmpty() }?.average(),
            // The 95th-percentile minute, so a single noisy minute cannot set the peak.
            robustPeakHr = values.takeIf { it.isNotEmpty() }
                ?.let { it[((it.size - 1) * 0.95).toInt()].roundToInt() },
        )
    }
}
