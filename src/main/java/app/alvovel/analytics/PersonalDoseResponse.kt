/*
 * Estimates, for each sport family, the session duration, load and exertion an athlete has
 * absorbed, and uses those estimates to narrow a duration range passed in by the caller. evaluate
 * pairs each workout with its nearest post-workout assessment. It measures the next-morning change
 * in recovery against a personal drift floor, built from consecutive nights of the active source,
 * and records one Read per session. profile then turns each family's reads into a Profile with a
 * confidence tier, interquartile ranges and a Wilson interval. refineDuration reads that State and
 * clips the caller's range inside the historical one, so a result never extends beyond its base.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.WorkoutGoal
import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * On-device, descriptive estimate of an athlete's tolerated repeated-session
 * load.  It may narrow an already safe cap, but it never raises it.  The read
 * uses the rating taken after the work and the next morning's recovery change.
 */
object PersonalDoseResponse {
    enum class SportFamily { ENDURANCE, STRENGTH, HYBRID, OTHER }
    enum class Confidence { FORMING, DESCRIPTIVE, ESTABLISHED }

    data class Profile(
        val family: SportFamily,
        val completeSessions: Int,
        val absorbedSessions: Int,
        val confidence: Confidence,
        val typicalDurationMinutes: IntRange?,
        val typicalSessionRpeLoadAu: IntRange?,
        val typicalSessionExertion: IntRange?,
        val interpretation: String,
        // Share of rated sessions that have a complete next morning.
        val outcomeCoveragePct: Int = 0,
        val absorbedRatePct: Int? = null,
        val absorbedRateIntervalPct: IntRange? = null
    )

    data class State(val profiles: List<Profile>) {
        /**
         * Returns the first profile for the family; evaluate builds exactly one per family.
         */
        fun profile(family: SportFamily): Profile? = profiles.firstOrNull { it.family == family }
        companion object { val EMPTY = State(emptyList()) }
    }

    private data class Read(
        val family: SportFamily,
        val duration: Double,
        val srpe: Double,
        val exertion: Double?,
        val absorbed: Boolean,
        val completeMorning: Boolean
    )

    /**
     * Returns EMPTY when there are no workouts, no assessments or no active source; otherwise
     * returns one profile for every SportFamily.
     */
    fun evaluate(
        workouts: List<WorkoutRow>,
        assessments: List<PostWorkoutAssessment>,
        dailyHistory: List<DailyMetric>,
        activeSourceId: String?,
        zone: ZoneId = ZoneId.systemDefault(),
        sourceEpochDay: String? = null
    ): State {
        if (workouts.isEmpty() || assessments.isEmpty() || activeSourceId == null) return State.EMPTY
        val source = BodySourceIds.baseSource(activeSourceId)
        /**
         * An unparsable start day becomes null, which turns off every start-day filter below.
         */
        val sourceDay = sourceEpochDay?.let { runCatching { LocalDate.parse(it) }.getOrNull() }

        // Scope the nightly recoveries to the active source (and its start day)
        // before scanning for consecutive nights.
        val sourceMetrics = dailyHistory.filter { metric ->
            BodySourceIds.baseSource(metric.deviceId) == source && (sourceDay == null || runCatching { LocalDate.parse(metric.day) }.getOrNull()?.let { !it.isBefore(sourceDay) } ?: true)
        }.sortedBy { it.day }
        /**
         * Days are matched as strings, so lookups only hit when metric.day has the same ISO form
         * that LocalDate.toString produces.
         */
        val metricByDay = sourceMetrics.associateBy { it.day }
        /**
         * Null when fewer than 7 consecutive-night deltas exist. In that case no read can count as
         * a complete morning.
         */
        val recoveryFloor = personalRecoveryLowerBound(sourceMetrics)
        val reads = mutableListOf<Read>()

        for (workout in workouts) {
            // Takes the assessment whose start is closest to the workout's start and accepts it
            // only within 300 seconds; workouts without such an assessment are skipped.
            val assessment = assessments
                .minByOrNull { abs(it.workoutStartTs - workout.startTs) }
                ?.takeIf { abs(it.workoutStartTs - workout.startTs) <= 300L }
                ?: continue
            // Shift by four hours so sessions shortly after midnight count
            // toward the previous day.
            val sessionDay = Instant.ofEpochSecond(workout.startTs).atZone(zone).minusHours(4).toLocalDate()
            if (sourceDay != null && sessionDay.isBefore(sourceDay)) continue
            val today = metricByDay[sessionDay.toString()]
            val tomorrow = metricByDay[sessionDay.plusDays(1).toString()]
            // Tomorrow's recovery minus the session day's recovery. It is null if either night is
            // missing.
            val delta = tomorrow?.recovery?.let { next -> today?.recovery?.let { previous -> next - previous } }
            // durationS is read in seconds and converted to minutes. The range check keeps only
            // sessions of 5 to 600 minutes.
            val duration = (workout.durationS ?: (workout.endTs - workout.startTs).toDouble()) / 60.0
            if (duration !in 5.0..600.0) continue

            // Absorption is defined by the athlete's rating after the work.  A
            // next-morning recovery change below the personal drift floor (or
            // with no floor known) marks the session as not absorbed.
            val absorbed = !assessment.painDuringOrAfter &&
                !assessment.techniqueConcern &&
                assessment.sessionQualityPct >= 60.0 &&
                assessment.muscularFatiguePct < 85.0 &&
                assessment.rpe <= 9 &&
                (delta == null || recoveryFloor != null && delta >= recoveryFloor)
            reads += Read(
                family = family(workout, assessment),
                duration = duration,
                srpe = duration * assessment.rpe.coerceIn(1, 10),
                exertion = workout.strain?.takeIf { it in 0.0..100.0 },
                absorbed = absorbed,
                completeMorning = delta != null && recoveryFloor != null
            )
        }

        /**
         * Families with no reads still get a FORMING profile with 0% coverage.
         */
        return State(SportFamily.entries.map { family -> profile(family, reads.filter { it.family == family }) })
    }

    fun familyForGoal(goal: AdvancedCoach.Goal): SportFamily = when (goal) {
        AdvancedCoach.Goal.ENDURANCE -> SportFamily.ENDURANCE
        AdvancedCoach.Goal.STRENGTH -> SportFamily.STRENGTH
        AdvancedCoach.Goal.HYBRID -> SportFamily.HYBRID
        AdvancedCoach.Goal.GENERAL -> SportFamily.OTHER
    }

    /** Narrow a safety-owned duration to the athlete's tolerated range. */
    fun refineDuration(base: IntRange?, goal: AdvancedCoach.Goal, state: State?): IntRange? {
        if (base == null) return null
        val profile = state?.profile(familyForGoal(goal))?.takeIf { it.confidence != Confidence.FORMING }
        // A FORMING profile, a missing profile, or a profile without a duration range returns base
        // unchanged.
        val historical = profile?.typicalDurationMinutes ?: return base
        val last = min(base.last, historical.last).coerceAtLeast(base.first)
        // For example, base 30..90 with history 40..70 gives 40..70. History 100..120 gives
        // 90..90, and history 10..20 gives 30..30, so the result stays inside base.
        val first = max(base.first, min(historical.first, last))
        return first..last
    }

    private fun profile(family: SportFamily, reads: List<Read>): Profile {
        // Only reads with a measured next-morning change and a known floor count as rated. All
        // rates and tiers are based on these reads.
        val rated = reads.filter { it.completeMorning }
        val absorbed = rated.filter { it.absorbed }
        val confidence = when {
            rated.size >= 12 && absorbed.size >= 8 -> Confidence.ESTABLISHED
            rated.size >= 6 && absorbed.size >= 4 -> Confidence.DESCRIPTIVE
            else -> Confidence.FORMING
        }
        // FORMING profiles pass no values on, so all three of their ranges are null.
        val tolerated = if (confidence == Confidence.FORMING) emptyList() else absorbed
        val absorbedRateInterval = wilsonInterval(absorbed.size, rated.size)
        val absorbedRate = rated.takeIf { it.isNotEmpty() }?.let { (absorbed.size * 100.0 / it.size).roundToInt() }
        // The share of all matched sessions that are rated; for example, 6 rated out of 10 gives
        // 60.
        val outcomeCoverage = if (reads.isEmpty()) 0 else (rated.size * 100.0 / reads.size).roundToInt()
        val interpretation = when (confidence) {
            Confidence.FORMING -> "Needs 6 comparable rated sessions with a complete next morning; current outcome coverage is $outcomeCoverage%."
            Confidence.DESCRIPTIVE -> "A personal tolerated range is forming; Alvovel may narrow, never raise, today's cap. Absorbed-response uncertainty is ${absorbedRateInterval?.let { "${it.first}-${it.last}%" } ?: "forming"}."
            Confidence.ESTABLISHED -> "Repeated comparable sessions support a stable descriptive tolerance range. Absorbed-response uncertainty is ${absorbedRateInterval?.let { "${it.first}-${it.last}%" } ?: "forming"}."
        }
        return Profile(
            family = family,
            completeSessions = rated.size,
            absorbedSessions = absorbed.size,
            confidence = confidence,
            typicalDurationMinutes = robustRange(tolerated.map { it.duration }),
            typicalSessionRpeLoadAu = robustRange(tolerated.map { it.srpe }),
            typicalSessionExertion = robustRange(tolerated.mapNotNull { it.exertion }),
            interpretation = interpretation,
            outcomeCoveragePct = outcomeCoverage,
            absorbedRatePct = absorbedRate,
            absorbedRateIntervalPct = absorbedRateInterval
        )
    }

    // Wilson score interval at 95 % confidence, in whole percent.
    private fun wilsonInterval(successes: Int, total: Int): IntRange? {
        // Null for zero total. In practice successes never exceed total, because absorbed is a
        // subset of rated.
        if (total <= 0 || successes !in 0..total) return null
        val z = 1.96
        val n = total.toDouble()
        val p = successes / n
        val denominator = 1.0 + z * z / n
        val center = (p + z * z / (2.0 * n)) / denominator
        // For 8 of 12: p is about 0.667, the denominator 1.320, the center 0.626 and the
        // half-width 0.236, which gives 39..86.
        val half = sqrt((p * (1.0 - p) / n) + (z * z / (4.0 * n * n))) * z / denominator
        val low = ((center - half).coerceIn(0.0, 1.0) * 100.0).roundToInt()
        val high = ((center + half).coerceIn(0.0, 1.0) * 100.0).roundToInt()
        return low..high
    }

    // Robust lower bound of the night-to-night recovery change: the median minus
    // at least 5 points (or 1.5 scaled MADs), clamped to [-25, -3].  Needs at
    // least 7 consecutive-night deltas.
    private fun personalRecoveryLowerBound(days: List<DailyMetric>): Double? {
        val deltas = days.zipWithNext().mapNotNull { (current, next) ->
            val date = runCatching { LocalDate.parse(current.day) }.getOrNull() ?: return@mapNotNull null
            val nextDate = runCatching { LocalDate.parse(next.day) }.getOrNull() ?: return@mapNotNull null
            // Only exactly consecutive nights count.
            if (nextDate != date.plusDays(1)) return@mapNotNull null
            val currentRecovery = current.recovery?.takeIf { it.isFinite() } ?: return@mapNotNull null
            val nextRecovery = next.recovery?.takeIf { it.isFinite() } ?: return@mapNotNull null
            nextRecovery - currentRecovery
        }
        if (deltas.size < 7) return null
        val center = deltas.median()
        val spread = 1.4826 * deltas.map { abs(it - center) }.median()
        // For example, a median of 0 with a MAD of 4 gives a spread of about 5.93 and a floor of
        // about -8.9. A median of +2 with a small spread gives -3 after clamping.
        return (center - max(5.0, 1.5 * spread)).coerceIn(-25.0, -3.0)
    }

    /**
     * Expects a non-empty list. Its only callers pass at least 7 values.
     */
    private fun List<Double>.median(): Double {
        val sorted = sorted()
        val mid = sorted.size / 2
        return if (sorted.size % 2 == 0) (sorted[mid - 1] + sorted[mid]) / 2.0 else sorted[mid]
    }

    private fun robustRange(values: List<Double>): IntRange? {
        // Needs at least 4 values. Exertion can fall short of this even when the profile is not
        // FORMING, because strain may be missing or out of range.
        if (values.size < 4) return null
        val sorted = values.sorted()
        // Nearest-rank quartiles: with 5 sorted values the indices are 1 and 3, so
        // [20,30,40,50,60] gives 30..50.
        val low = sorted[((values.size - 1) * 0.25).roundToInt()].roundToInt()
        val high = sorted[((values.size - 1) * 0.75).roundToInt()].roundToInt()
        return minOf(low, high)..maxOf(low, high)
    }

    private fun family(workout: WorkoutRow, assessment: PostWorkoutAssessment): SportFamily {
        // Order decides ties. A sport containing "cross" is HYBRID even under a STRENGTH goal, and
        // a STRENGTH goal outranks endurance keywords such as "row".
        val sport = workout.sport.lowercase()
        return when {
            "hybrid" in sport || "cross" in sport -> SportFamily.HYBRID
            assessment.goal == WorkoutGoal.STRENGTH -> SportFamily.STRENGTH
            listOf("strength", "weight", "lift", "resistance").any { it in sport } -> SportFamily.STRENGTH
            // A QUALITY goal also counts as ENDURANCE, unless a strength keyword in the sport
            // already matched above.
            assessment.goal == WorkoutGoal.ENDURANCE || assessment.goal == WorkoutGoal.QUALITY -> SportFamily.ENDURANCE
            listOf("run", "treadmill", "cycle", "bike", "row", "swim", "walk").any { it in sport } -> SportFamily.ENDURANCE
            else -> SportFamily.OTHER
        }
    }
}
