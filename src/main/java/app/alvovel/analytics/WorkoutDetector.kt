/*
 * Finds workouts in a stream of heart-rate samples. Samples are averaged per minute, a threshold
 * at 40% of heart-rate reserve is set from resting HR and HRmax (profile value, else estimated
 * from age), and minutes at or above it are joined into runs. Each run of ten or more minutes
 * becomes an ExerciseSession with average and peak HR, zone shares, Edwards load mapped by
 * StrainScorer, calories and gravity statistics.
 */
package app.alvovel.analytics

import app.alvovel.data.GravitySample
import app.alvovel.data.HrSample
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Finds sessions of sustained elevated heart rate: minutes at or above 40% of heart-rate
 * reserve, joined across gaps of up to two minutes, kept when they last at least ten minutes.
 */
object WorkoutDetector {
    private const val ELEVATED_HRR = 0.40
    private const val MAX_GAP_MINUTES = 2
    private const val MIN_MINUTES = 10

    fun detect(
        samples: List<HrSample>,
        gravity: List<GravitySample>,
        restingHr: Double?,
        hrMax: Int?,
        age: Double,
        profile: UserProfile,
    ): List<ExerciseSession> {
        val minutes = samples
            .filter { it.bpm in 25..250 }
            .groupBy { Math.floorDiv(it.ts, 60L) * 60L }
            .mapValues { (_, s) -> s.sumOf { it.bpm }.toDouble() / s.size }
            .toSortedMap()
        if (minutes.isEmpty()) return emptyList()
        // A profile HRmax of 0 or less falls back to the age estimate, and the source string
        // records which one was used.
        val (hrmax, hrmaxSource) = hrMax?.takeIf { it > 0 }?.let { it.toDouble() to "profile" }
            ?: (Zones.hrMaxTanaka(age.roundToInt()).toDouble() to "age")
        // Without a measured resting HR, the lowest minutes of the series stand in for it.
        val rest = restingHr?.takeIf { it > 0.0 }
            ?: minutes.values.sorted().let { it[(it.size * 0.05).toInt()] }
        // Rest 60 and HRmax 190 give 60 + 0.4 x 130 = 112 bpm.
        val threshold = rest + ELEVATED_HRR * (hrmax - rest)

        val runs = mutableListOf<MutableList<Long>>()
        for ((minute, bpm) in minutes) {
            if (bpm < threshold) continue
            val run = runs.lastOrNull()
            // Starts up to three minutes apart join, so up to two missing or low minutes fit
            // between: minutes at 10:00 and 10:03 join, 10:00 and 10:04 do not.
            if (run != null && minute - run.last() <= (MAX_GAP_MINUTES + 1) * 60L) run += minute
            else runs += mutableListOf(minute)
        }
        return runs.filter { it.size >= MIN_MINUTES }.map { run ->
            val start = run.first()
            val end = run.last() + 60L
            // The window also holds sub-threshold minutes inside the run, so averages and zone
            // shares cover the whole span.
            val inWindow = minutes.subMap(start, end)
            val bpms = inWindow.values
            val avg = bpms.average()
            // Peak comes from the raw samples, not the minute averages.
            val peak = samples.filter { it.ts in start until end }.maxOf { it.bpm }
            val zoneMinutes = DoubleArray(5)
            var weighted = 0.0
            for (bpm in bpms) {
                val zone = StrainScorer.edwardsZone(bpm, hrmax)
                if (zone > 0) {
                    zoneMinutes[zone - 1] += 1.0
                    weighted += zone
                }
            }
            val kcal = bpms.sumOf { ManualWorkoutRescore.keytelKcalPerMinute(it, profile) }
            val motion = gravity.filter { it.ts in start until end }
                .map { sqrt(it.x * it.x + it.y * it.y + it.z * it.z) }
            val motionMean = motion.takeIf { it.isNotEmpty() }?.average()
            // Coefficient of variation of gravity magnitude; null without motion data or with a
            // zero mean.
            val motionCv = motionMean?.takeIf { it > 0.0 }?.let { mean ->
                sqrt(motion.sumOf { (it - mean) * (it - mean) } / motion.size) / mean
            }
            // Span in whole minutes; coverage is measured minutes over it, capped at 100, so 27
            // measured minutes in 30 give 90.
            val totalMinutes = ((end - start) / 60L).toInt()
            // avgHRRPct becomes null when rest equals HRmax and the division is not finite.
            ExerciseSession(
                start = start, end = end,
                avgHR = avg, peakHR = peak,
                strain = StrainScorer.trimpToStrain(weighted),
                durationS = (end - start).toDouble(),
                zoneTimePct = (1..5).associateWith { zoneMinutes[it - 1] * 100.0 / bpms.size },
                avgHRRPct = ((avg - rest) / (hrmax - rest) * 100.0).takeIf { it.isFinite() },
                hrmax = hrmax, hrmaxSource = hrmaxSource,
                caloriesKcal = kcal, caloriesKJ = kcal * 4.184,
                motionMean = motionMean, motionCv = motionCv,
                detectionEvidence = if (motionMean != null) "HR + motion" else "HR only",
                hrCoveragePct = (bpms.size * 100 / totalMinutes.coerceAtLeast(1)).coerceAtMost(100),
            )
        }
    }

}
