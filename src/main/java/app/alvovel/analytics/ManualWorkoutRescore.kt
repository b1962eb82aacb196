/*
 * Turns heart rate over a workout into energy, average and peak HR, and an exertion score. scored
 * uses the real samples in the workout's range and relies on StrainScorer's evidence for the score
 * and the robust average. estimatedFromAverageHr has only one average and a duration, so it
 * weights every minute at that HR's zone. Both price energy per minute with the Keytel equations.
 */
package app.alvovel.analytics

import app.alvovel.data.HrSample
import kotlin.math.roundToInt

/** Scores a workout's Exertion, heart rate and energy from its heart rate. */
object ManualWorkoutRescore {
    /** Measured minutes a window needs before it is scored. */
    private const val MIN_MEASURED_MINUTES = 5

    /**
     * maxHr is null for estimates, which have no samples to take a peak from.
     */
    data class Scored(val kcal: Double?, val avgHr: Int?, val maxHr: Int?, val strain: Double)

    /** From the samples inside [startTs, endTsExclusive); null with too little heart rate. */
    fun scored(
        hrSamples: List<HrSample>,
        profile: UserProfile,
        maxHr: Double,
        startTs: Long,
        endTsExclusive: Long,
    ): Scored? {
        /**
         * The range is half-open: a sample at endTsExclusive belongs to the next window.
         */
        val inside = hrSamples.filter { it.ts in startTs until endTsExclusive && it.bpm in 25..250 }
        val evidence = StrainScorer.dailyEdwardsEvidence(inside, maxHr)
        /**
         * Fewer than five measured minutes means no score, however long the window.
         */
        if (evidence.measuredMinutes < MIN_MEASURED_MINUTES) return null
        /**
         * Energy covers the window's full length, not just its measured minutes.
         */
        val minutes = (endTsExclusive - startTs) / 60.0
        val avg = evidence.robustAverageHr ?: return null
        return Scored(
            kcal = keytelKcalPerMinute(avg, profile) * minutes,
            avgHr = avg.roundToInt(),
            maxHr = inside.maxOf { it.bpm },
            strain = evidence.score,
        )
    }

    /** A lower-confidence estimate: the whole duration at the provider's average HR. */
    fun estimatedFromAverageHr(avgHr: Int?, durationSeconds: Long, profile: UserProfile, maxHr: Double): Scored? {
        val hr = avgHr?.takeIf { it in 25..250 } ?: return null
        if (durationSeconds <= 0L || maxHr <= 0.0) return null
        val minutes = durationSeconds / 60.0
        // The zone weight times the minutes is the TRIMP: a weight of 3 over 30 minutes gives 90
        // before conversion to strain.
        val weight = StrainScorer.edwardsZone(hr.toDouble(), maxHr)
        return Scored(
            kcal = keytelKcalPerMinute(hr.toDouble(), profile) * minutes,
            avgHr = hr,
            maxHr = null,
            strain = StrainScorer.trimpToStrain(weight * minutes),
        )
    }

    /** Keytel et al. (2005) energy expenditure from heart rate, kcal per minute (never negative). */
    internal fun keytelKcalPerMinute(hr: Double, p: UserProfile): Double {
        // The coefficients yield kJ per minute. For a male at 150 bpm, 70 kg and 30 years:
        // -55.0969 + 94.635 + 13.916 + 6.051 = 59.505 kJ, which divided by 4.184 is about 14.2
        // kcal/min.
        val male = -55.0969 + 0.6309 * hr + 0.1988 * p.weightKg + 0.2017 * p.age
        val female = -20.4022 + 0.4472 * hr - 0.1263 * p.weightKg + 0.074 * p.age
        // Any other sex value gets the mean of the two equations.
        val kj = when (p.sex.lowercase()) {
            "male" -> male
            "female" -> female
            else -> (male + female) / 2.0
        }
        return (kj / 4.184).coerceAtLeast(0.0)
    }
}
