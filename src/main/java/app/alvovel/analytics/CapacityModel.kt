/*
 * Turns one day's wearable metrics, optional sleep history and the current clock into a 0–100
 * Capacity score and explains it. compute takes a morning start from Recovery and a sleep score.
 * It subtracts activity and strength drain and a time-awake drain, adds a small nap gain, and
 * clamps the result between 0 and the morning start. It then builds driver rows, a coach line and
 * a confidence estimate from the same figures. projectAfterExertion reuses the Exertion curve on
 * an existing State to price extra work. Nothing is stored between calls; the only outside input
 * is the system time zone used by the evening circadian term.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Estimates today's Capacity (0–100).
 *
 * The morning start blends Recovery with the sleep score (weights 0.65 / 0.35), or uses
 * Recovery alone when no sleep score is available. Measured Exertion (or steps when Exertion
 * is missing), rated strength demand and time awake drain it; a daytime nap can restore a
 * few points. Signal, check-in and sleep-debt drains are reported as 0.
 */
object CapacityModel {

    /**
     * compute never sets State.modelVersion, so its separate default of 3 must be changed together
     * with this constant.
     */
    const val modelVersion = 3

    /**
     * One explanation row. impact is signed: positive for the start row and gains, negative for
     * drains. value carries the matching "+" or "-" prefix on the rounded figure.
     */
    data class Driver(
        val label: String,
        val value: String,
        val detail: String,
        val impact: Double,
        val kind: Kind,
    ) {
        /**
         * buildDrivers only separates GAIN from the other kinds when choosing rows; START is
         * always placed first by construction, not by sorting.
         */
        enum class Kind { START, DRAIN, GAIN, SIGNAL }
    }

    /**
     * As filled by compute, capacityPct equals energyPct and restGainPct equals napGainPct.
     * activityDrainPct holds the combined activity plus strength drain, so strength is also inside
     * it. Signal, check-in and sleep-debt drains are always 0.0.
     */
    data class State(
        val capacityPct: Double,
        val energyPct: Double,
        val morningPct: Double,
        val headline: String,
        val drainedPct: Int,
        val activityDrainPct: Double,
        val strengthDrainPct: Double = 0.0,
        val signalDrainPct: Double,
        val checkInDrainPct: Double = 0.0,
        val timeAwakeDrainPct: Double,
        val sleepDebtDrainPct: Double,
        val restGainPct: Double,
        val napGainPct: Double,
        val sleepNeedHours: Double?,
        val sleepDebtMinutes: Double?,
        val hoursAwake: Double?,
        val napSleepMinutes: Double?,
        val status: String,
        val confidence: Confidence,
        val confidenceScore: Int,
        val confidenceDetail: String,
        val coachLine: String,
        val drivers: List<Driver>,
        val modelVersion: Int = 3,
    )

    /**
     * estimateConfidence picks the tier; the detail text shown to users is built there and is not
     * taken from this detail field.
     */
    enum class Confidence(val label: String, val detail: String) {
        CALIBRATING("Forming", "needs more baseline"),
        ESTIMATED("Estimated", "wearable model"),
        SOLID("Established estimate", "stable baseline model"),
    }

    /**
     * Carries tier, score and text out of estimateConfidence; compute copies them into State's
     * three confidence fields.
     */
    private data class ConfidenceEstimate(
        val tier: Confidence,
        val score: Int,
        val detail: String,
    )

    /** Projection for adding one more work segment after the current measured context. */
    data class ExertionProjection(
        val capacityRange: IntRange,
        val additionalDrainRange: IntRange,
        val projectedExertionRange: IntRange,
    )

    /**
     * Wraps bare numbers in a throwaway DailyMetric with no history, no rest score and an
     * INSUFFICIENT readiness. With recentDays empty, the date string never filters anything. It
     * returns null whenever recovery is missing, negative or not finite.
     */
    fun compute(recovery: Double?, strain100: Double?): State? {
        return compute(
            day = DailyMetric(
                "compat",
                "9999-12-31",
                recovery = recovery,
                strain = strain100,
            ),
            recentDays = emptyList(),
            readiness = ReadinessEngine.Readiness(
                ReadinessEngine.Level.INSUFFICIENT,
                "Building",
                "Capacity is using Recovery and Exertion only.",
                emptyList(),
                null,
                null,
            ),
            restScore = null,
        )
    }

    /**
     * Returns null if there is no day or its recovery fails percent; every other input may be null
     * and simply removes that term.
     */
    fun compute(
        day: DailyMetric?,
        recentDays: List<DailyMetric>,
        readiness: ReadinessEngine.Readiness,
        restScore: Double?,
        calibration: PerformanceCalibrationScorer.Summary? = null,
        currentEpochSec: Long? = null,
        wakeEpochSec: Long? = null,
        napSleepMinutes: Double? = null,
        ageYears: Double? = null,
        subjectiveLoadPct: Double? = null,
        strengthDemand: StrengthDemandModel.State? = null,
    ): State? {
        day ?: return null
        val recovery = percent(day.recovery) ?: return null
        // Only days strictly before today count, so a row for today (or later) in recentDays
        // cannot feed the sleep-need estimate.
        val priorDays = recentDays.filter { it.day < day.day }
        val priorNights = priorDays
            .mapNotNull { it.totalSleepMin?.takeIf { m -> m > 0.0 }?.div(60.0) }
        val lastNightSleepHours = day.totalSleepMin
            ?.takeIf { it > 0.0 }
            ?.div(60.0)
        val loadBeforeLastSleep = loadBeforeSleep(day, recentDays)
        // Sleep need is only estimated when some sleep figure exists. A null here also disables
        // sleep debt and the daily sleep-score fallback below.
        val personalSleepNeedHours = if (lastNightSleepHours != null || priorNights.isNotEmpty()) {
            RestScorer.personalNeedHours(priorNights, loadBeforeLastSleep, ageYears)
        } else {
            null
        }
        // An explicit restScore wins; otherwise a score is derived from today's sleep against the
        // personal need; with neither, the morning start is Recovery alone.
        val sleepScore = percent(restScore)
            ?: personalSleepNeedHours?.let { RestScorer.sleepScoreFromDaily(day, it)?.overall }
        // Weighted geometric mean. Recovery 64 and sleep 81 give 64^0.65 × 81^0.35 ≈ 69.5. The
        // 0.01 floor keeps a zero input from forcing the start to exactly 0 while still dragging
        // it near 0.
        val morning = if (sleepScore != null) {
            (recovery.coerceAtLeast(0.01).pow(0.65) * sleepScore.coerceAtLeast(0.01).pow(0.35))
                .coerceIn(0.0, 100.0)
        } else {
            recovery
        }
        // Only shortfall counts. A need of 8.0 h and 7.25 h slept give 45 min, while oversleeping
        // gives 0. The value only feeds text and State and is never subtracted.
        val sleepDebtMinutes = if (lastNightSleepHours != null && personalSleepNeedHours != null) {
            ((personalSleepNeedHours - lastNightSleepHours) * 60.0).coerceAtLeast(0.0)
        } else {
            null
        }
        // Today's strain is read as Exertion on 0–100; an invalid value becomes null, which
        // switches activity drain to the step-based path.
        val sessionRpe = percent(day.strain)

        // Exactly one of the two terms is non-zero, since movementDrain returns 0 when Exertion
        // exists. Example: morning 69.5 and Exertion 50 give 69.5 × 0.5^1.4 ≈ 26.3.
        val activityDrain = (effortDrain(sessionRpe, morning) + movementDrain(day.steps, sessionRpe))
            .coerceIn(0.0, morning)

        // Strength demand only drains when the model marks it eligible; the drain is capped at
        // 14% of the morning start.
        val strengthDrain = strengthDemand
            ?.takeIf { it.capacityEligible }
            ?.capacityDrainFraction
            ?.takeIf { it.isFinite() && it > 0.0 }
            ?.let { fraction -> (morning * fraction.coerceIn(0.0, 0.14))
                .coerceIn(0.0, morning * 0.14) }
            ?: 0.0

        // Activity and strength may each be large, so their sum is clamped again so drains never
        // exceed the morning start.
        val allDrains = (activityDrain + strengthDrain).coerceIn(0.0, morning)

        val hoursAwake = hoursAwake(wakeEpochSec, currentEpochSec)
        // Both epochs are needed; without them hoursAwake is null and this drain is 0.
        val timeAwakeDrain = timeAwakeDrain(hoursAwake, currentEpochSec)
        // Subjective load does not affect Capacity.
        val totalDrain = allDrains.coerceIn(0.0, morning)
        // Must follow timeAwakeDrain because the nap cap is derived from it.
        val napGain = napGain(napSleepMinutes, timeAwakeDrain)

        // The upper clamp means a nap can offset drains but never lift Capacity above the morning
        // start. Example: 69.5 − 26.3 − 3.0 + 2.0 = 42.2.
        val capacity = (morning - totalDrain - timeAwakeDrain + napGain)
            .coerceIn(0.0, morning)

        val status = capacityStatus(capacity)

        // Signal and check-in drains are passed as 0, so their rows and coach lines are not
        // produced from here.
        val drivers = buildDrivers(
            morning = morning,
            activityDrain = activityDrain,
            strengthDrain = strengthDrain,
            strengthDemand = strengthDemand,
            signalDrain = 0.0,
            checkInDrain = 0.0,
            timeAwakeDrain = timeAwakeDrain,
            napGain = napGain,
            sessionRpe = sessionRpe,
            hoursAwake = hoursAwake,
            napSleepMinutes = napSleepMinutes,
            sleepDebtMinutes = sleepDebtMinutes,
            readiness = readiness,
        )

        val confidence = estimateConfidence(
            day = day,
            recentDays = recentDays,
            recovery = recovery,
            sleepScore = sleepScore,
            sessionRpe = sessionRpe,
            restScore = restScore,
            calibration = calibration,
        )

        // drainedPct cannot go negative because capacity is clamped to at most morning. headline
        // is clamped again only as integer text.
        return State(
            capacityPct = capacity,
            energyPct = capacity,
            morningPct = morning,
            headline = capacity.roundToInt().coerceIn(0, 100).toString(),
            drainedPct = (morning - capacity).roundToInt().coerceAtLeast(0),
            activityDrainPct = totalDrain,
            strengthDrainPct = strengthDrain,
            signalDrainPct = 0.0,
            checkInDrainPct = 0.0,
            timeAwakeDrainPct = timeAwakeDrain,
            sleepDebtDrainPct = 0.0,
            restGainPct = napGain,
            napGainPct = napGain,
            sleepNeedHours = personalSleepNeedHours,
            sleepDebtMinutes = sleepDebtMinutes,
            hoursAwake = hoursAwake,
            napSleepMinutes = napSleepMinutes,
            status = status,
            confidence = confidence.tier,
            confidenceScore = confidence.score,
            confidenceDetail = confidence.detail,
            coachLine = coachLine(
                capacity = capacity,
                activityDrain = activityDrain,
                strengthDrain = strengthDrain,
                signalDrain = 0.0,
                checkInDrain = 0.0,
                timeAwakeDrain = timeAwakeDrain,
            ),
            drivers = drivers,
        )
    }

    /**
     * Projects Capacity after a candidate activity segment using the same measured Exertion curve.
     */
    fun projectAfterExertion(
        current: State,
        currentExertion: Double?,
        projectedExertionRange: IntRange,
    ): ExertionProjection? {
        // Without a valid current Exertion there is nothing to project from, so the result is
        // null.
        val current0 = percent(currentExertion) ?: return null
        // The projected range is raised to at least the Exertion already done, so a projection
        // never adds negative work. Example: current 40 with range 30..70 gives low 40 and high
        // 70.
        val low = projectedExertionRange.first.coerceIn(0, 100).toDouble().coerceAtLeast(current0)
        val high = projectedExertionRange.last.coerceIn(0, 100).toDouble().coerceAtLeast(low)

        // Uses the stored morning start so the added cost matches compute's curve; step and
        // strength drains are not part of it.
        fun absolute(exertion: Double): Double {
            return effortDrain(exertion, current.morningPct)
        }

        // Added cost is the drain at the projected Exertion minus the drain already charged.
        // Example, morning 70: Exertion 40 costs ≈19.4 and 70 costs ≈42.5, so adding up to
        // Exertion 70 costs up to ≈23.1.
        val base = absolute(current0)
        val minAdded = (absolute(low) - base).coerceAtLeast(0.0)
        val maxAdded = (absolute(high) - base).coerceAtLeast(minAdded)
        val projectedMin = (current.capacityPct - minAdded).coerceIn(0.0, current.capacityPct)
        // projectedMax is the worse outcome and is clamped not to exceed projectedMin, so the
        // range stays ordered.
        val projectedMax = (current.capacityPct - maxAdded).coerceIn(0.0, projectedMin)
        // capacityRange runs from the worst (most added drain) to the best projected Capacity.
        return ExertionProjection(
            capacityRange = projectedMax.roundToInt()..projectedMin.roundToInt(),
            additionalDrainRange = minAdded.roundToInt()..maxAdded.roundToInt(),
            projectedExertionRange = low.roundToInt()..high.roundToInt(),
        )
    }

    /**
     * NaN, infinite and negative values become null; values above 100 are clamped, so 130 becomes
     * 100.
     */
    private fun percent(value: Double?): Double? = value
        ?.takeIf { it.isFinite() && it >= 0.0 }
        ?.coerceIn(0.0, 100.0)

    // Step-based drain, used only when there is no measured Exertion so steps aren't charged twice.
    private fun movementDrain(
        steps: Int?,
        sessionRpe: Double?,
    ): Double {
        if (sessionRpe != null) return 0.0
        // Charges 12 points per 10,000 steps, capped at 14 (reached near 11,667 steps); 8,000
        // steps give 9.6.
        return steps?.let { (it.coerceAtLeast(0) / 10_000.0 * 12.0).coerceIn(0.0, 14.0) }
            ?: 0.0
    }

    // Exertion drains a share of the morning start that grows with Exertion to the power 1.4.
    private fun effortDrain(
        sessionRpe: Double?,
        morningCapacity: Double,
    ): Double {
        if (sessionRpe == null) return 0.0
        // Because the effort fraction is at most 1, Exertion 100 drains the entire morning start
        // and Exertion 50 drains about 37.9% of it.
        val effort = (sessionRpe / 100.0).coerceIn(0.0, 1.0)
        return (morningCapacity * effort.pow(1.4)).coerceIn(0.0, morningCapacity)
    }

    // Exertion of the latest day before today; falls back to the mean of the last 7 prior days
    // with Exertion, then to today's Exertion.
    private fun loadBeforeSleep(
        day: DailyMetric,
        recentDays: List<DailyMetric>,
    ): Double? {
        val prior = recentDays
            .filter { it.day < day.day }
            .sortedBy { it.day }
        // If the latest prior day has no strain, the 7-day mean below still skips it through
        // mapNotNull.
        prior.lastOrNull()?.strain?.let { return it }
        val recentStrains = prior.takeLast(7).mapNotNull { it.strain }
        return recentStrains.takeIf { it.isNotEmpty() }?.average() ?: day.strain
    }

    private fun hoursAwake(
        wakeEpochSec: Long?,
        currentEpochSec: Long?,
    ): Double? {
        val wake = wakeEpochSec ?: return null
        val now = currentEpochSec ?: return null
        // A wake time at or after now gives null, so clock skew turns the time-awake drain off
        // instead of making it negative.
        if (now <= wake) return null
        // Example: waking at 07:00 and now 22:30 gives 15.5 h. The 24 h clamp bounds the piecewise
        // drain input.
        return ((now - wake) / 3600.0).coerceIn(0.0, 24.0)
    }

    // Piecewise-linear drain from hours awake (none up to 8.5 h, 4.5 pt by 12 h, 13 pt by 16 h,
    // then 7 pt per further 6 h, capped at 20), plus an evening circadian term.
    private fun timeAwakeDrain(
        hoursAwake: Double?,
        currentEpochSec: Long?,
    ): Double {
        hoursAwake ?: return 0.0
        // The pieces meet at 4.5 pt at 12 h and 13 pt at 16 h. 15.5 h gives 4.5 + (3.5/4) × 8.5 ≈
        // 11.9, and the 20 pt cap is reached at 22 h.
        val hoursDrain = when {
            hoursAwake <= 8.5 -> 0.0
            hoursAwake <= 12.0 -> ((hoursAwake - 8.5) / 3.5) * 4.5
            hoursAwake <= 16.0 -> 4.5 + ((hoursAwake - 12.0) / 4.0) * 8.5
            else -> 13.0 + ((hoursAwake - 16.0) / 6.0) * 7.0
        }
        val cappedHoursDrain = hoursDrain.coerceIn(0.0, 20.0)
        // The evening circadian term ramps in between 10 and 14 hours awake.
        val rampMinutes = ((hoursAwake - 10.0) / 4.0).coerceIn(0.0, 1.0)
        val eveningDrain = maxCircadianEveningDrain(currentEpochSec, hoursAwake) * rampMinutes
        // The parts can reach 20 + 5, so the total is held to 24. Example: 15.5 h at 22:30 gives
        // about 11.9 + 4.25 ≈ 16.2.
        return (cappedHoursDrain + eveningDrain).coerceIn(0.0, 24.0)
    }

    // Peak evening drain over the time spent awake beyond 10 hours, sampled every 15 minutes
    // and at the current moment.
    private fun maxCircadianEveningDrain(currentEpochSec: Long?, hoursAwake: Double): Double {
        currentEpochSec ?: return 0.0
        if (hoursAwake <= 10.0) return 0.0
        // The window covers only the time awake beyond 10 hours, ending now.
        val tailSec = ((hoursAwake - 10.0) * 3600.0).toLong().coerceAtLeast(0L)
        val windowStart = currentEpochSec - tailSec
        val stepSec = 15 * 60L
        var peak = 0.0
        var t = windowStart
        // Because the clock-based drain falls back to 0 after midnight, taking the peak over the
        // window keeps the evening drain at 5 pt for someone still up at 00:30 who was awake
        // through 23:00.
        while (t < currentEpochSec) {
            peak = maxOf(peak, circadianEveningDrainAt(t))
            // The last step is clamped to now, so the loop always ends and never samples the
            // future.
            t = minOf(currentEpochSec, t + stepSec)
        }
        peak = maxOf(peak, circadianEveningDrainAt(currentEpochSec))
        return peak
    }

    // No drain before 19:00, rising to 2 pt by 21:00 and 5 pt from 23:00 (local time).
    private fun circadianEveningDrainAt(epochSec: Long): Double {
        // Uses the device's default zone, so the same epoch can yield different drains on devices
        // set to different zones.
        val time = Instant.ofEpochSecond(epochSec)
            .atZone(ZoneId.systemDefault())
            .toLocalTime()
        // Seconds are ignored; the hour is fractional to the minute.
        val hour = time.hour + time.minute / 60.0
        val drain = when {
            hour < 19.0 -> 0.0
            // The two ramps meet at 2 pt at 21:00; 20:00 gives 1 pt and 22:00 gives 3.5 pt.
            hour < 21.0 -> ((hour - 19.0) / 2.0) * 2.0
            hour < 23.0 -> 2.0 + ((hour - 21.0) / 2.0) * 3.0
            else -> 5.0
        }
        return drain.coerceIn(0.0, 5.0)
    }

    // Naps under 8 min give nothing; 8–30 min add up to 3.5 pt and 30–90 min up to 1.5 pt more.
    private fun napGain(
        napSleepMinutes: Double?,
        timeAwakeDrain: Double,
    ): Double {
        napSleepMinutes ?: return 0.0
        if (!napSleepMinutes.isFinite() || napSleepMinutes <= 0.0) return 0.0
        if (napSleepMinutes < 8.0) return 0.0
        // Example: a 20-minute nap gives (12/22) × 3.5 ≈ 1.9. A 60-minute nap gives 3.5 + (30/60)
        // × 1.5 = 4.25 raw, and 90 minutes or more gives the raw maximum of 5.
        val floorDose = ((napSleepMinutes.coerceAtMost(30.0) - 8.0) / 22.0) * 3.5
        val midDose = if (napSleepMinutes > 30.0) {
            ((napSleepMinutes.coerceAtMost(90.0) - 30.0) / 60.0) * 1.5
        } else 0.0
        val rawGain = floorDose + midDose
        // The gain is capped at the time-awake drain plus 2 pt, kept between 2 and 5 pt.
        val cap = (timeAwakeDrain + 2.0).coerceIn(2.0, 5.0)
        // Example: a 60-minute nap taken before any time-awake drain is capped at 2 pt, not 4.25.
        return rawGain.coerceIn(0.0, cap)
    }

    private fun estimateConfidence(
        day: DailyMetric,
        recentDays: List<DailyMetric>,
        recovery: Double?,
        sleepScore: Double?,
        sessionRpe: Double?,
        restScore: Double?,
        calibration: PerformanceCalibrationScorer.Summary?,
    ): ConfidenceEstimate {
        // Counts every entry of recentDays that has any baseline field, not only days before today
        // as compute's sleep history does.
        val baselineDays = recentDays.count { day ->
            day.totalSleepMin != null || day.recovery != null || day.avgHrv != null ||
                day.restingHr != null || day.respRateBpm != null
        }
        // When restScore is given, sleepScore is derived from it, so both count. Four drivers
        // would give 36 but are capped at 28.
        val usableDriverCount = listOf(
            recovery,
            sleepScore,
            sessionRpe,
            restScore,
        ).count { it != null }
        // Five signals would give 35 but are capped at 30.
        val todaySignalCount = listOf(
            day.avgHrv,
            day.restingHr?.toDouble(),
            day.respRateBpm,
            day.spo2Pct,
            day.skinTempDevC,
        ).count { it != null }
        val baseScore = when {
            baselineDays >= 30 -> 38
            baselineDays >= 21 -> 34
            baselineDays >= 14 -> 29
            baselineDays >= 7 -> 22
            baselineDays >= 3 -> 14
            baselineDays >= 1 -> 7
            else -> 2
        }
        // The highest possible sum is 38 + 28 + 30 = 96, which is clamped to 95; the lowest is
        // lifted to 10.
        val rawScore = (
            baseScore +
                (usableDriverCount * 9).coerceAtMost(28) +
                (todaySignalCount * 7).coerceAtMost(30)
            ).coerceIn(10, 95)
        // Without measured Exertion the score stays below the 60 needed for either SOLID branch.
        val cappedScore = if (sessionRpe == null) rawScore.coerceAtMost(59) else rawScore
        // Example: 21 baseline days, 3 drivers and 4 signals give 34 + 27 + 28 = 89, which is
        // SOLID. With 7 days and 2 signals, 22 + 27 + 14 = 63 still reaches SOLID through the
        // second branch.
        val tier = when {
            sessionRpe != null && baselineDays >= 21 && usableDriverCount >= 3 && todaySignalCount >= 4 && cappedScore >= 80 ->
                Confidence.SOLID
            sessionRpe != null && baselineDays >= 7 && usableDriverCount >= 3 && todaySignalCount >= 2 && cappedScore >= 60 ->
                Confidence.SOLID
            usableDriverCount >= 2 -> Confidence.ESTIMATED
            else -> Confidence.CALIBRATING
        }
        val baselineLabel = if (baselineDays == 1) "day" else "days"
        val signalLabel = if (todaySignalCount == 1) "signal" else "signals"
        val hasLabAnchor = calibration?.hasLabPerformanceAnchors == true
        var detail = when (tier) {
            Confidence.CALIBRATING -> "building baseline"
            Confidence.ESTIMATED,
            Confidence.SOLID,
            -> "$baselineDays baseline $baselineLabel · $todaySignalCount body $signalLabel"
        }
        if (sessionRpe == null) {
            // Appended for any tier, including CALIBRATING, whenever Exertion is missing.
            detail += " · activity load from movement; heart-rate Exertion missing"
        }
        if (hasLabAnchor) detail += " · performance anchors available"
        return ConfidenceEstimate(
            tier = tier,
            score = cappedScore,
            detail = detail,
        )
    }

    private fun buildDrivers(
        morning: Double,
        activityDrain: Double,
        strengthDrain: Double,
        strengthDemand: StrengthDemandModel.State?,
        signalDrain: Double,
        checkInDrain: Double,
        timeAwakeDrain: Double,
        napGain: Double,
        sessionRpe: Double?,
        hoursAwake: Double?,
        napSleepMinutes: Double?,
        sleepDebtMinutes: Double?,
        readiness: ReadinessEngine.Readiness,
    ): List<Driver> {
        // Only optional rows go into rows; the start row is kept aside so sorting can never move
        // it.
        val rows = mutableListOf<Driver>()
        val start = Driver(
            label = "Start",
            value = morning.roundToInt().toString(),
            detail = if (sleepDebtMinutes != null && sleepDebtMinutes >= 30.0) {
                "Recovery and Sleep set the morning start; sleep was about ${
                    sleepDebtMinutes.roundToInt()} min below the current target."
            } else {
                "Recovery and Sleep set the morning start."
            },
            impact = morning,
            kind = Driver.Kind.START,
        )
        // Rows under 1 point are omitted because they would round to 0. Here activityDrain
        // excludes strength drain, which has its own row.
        if (activityDrain >= 1.0) {
            rows += Driver(
                label = "Activity",
                value = "-${activityDrain.roundToInt()}",
                detail = sessionRpe?.let {
                    "Measured Exertion ${it.roundToInt()} drained capacity; steps were not charged again."
                } ?: "Movement drained capacity without a scored Exertion yet.",
                impact = -activityDrain,
                kind = Driver.Kind.DRAIN,
            )
        }
        if (strengthDrain >= 1.0) {
            rows += Driver(
                label = "Strength",
                value = "-${strengthDrain.roundToInt()}",
                detail = strengthDemand?.relativeDemandRatio
                    ?.let { ratio -> "Rated strength demand was ${String.format(Locale.US, "%.1f", ratio)}x your personal reference." }
                    ?: "Personally calibrated strength demand reduced Capacity.",
                impact = -strengthDrain,
                kind = Driver.Kind.DRAIN,
            )
        }
        if (timeAwakeDrain >= 1.0) {
            rows += Driver(
                label = "Time awake",
                value = "-${timeAwakeDrain.roundToInt()}",
                detail = hoursAwake?.let { "About ${it.roundToInt()} hours awake is adding sleep pressure." }
                    ?: "Time awake is adding sleep pressure.",
                impact = -timeAwakeDrain,
                kind = Driver.Kind.DRAIN,
            )
        }
        if (napGain >= 1.0) {
            rows += Driver(
                label = "Nap gained",
                value = "+${napGain.roundToInt()}",
                detail = napSleepMinutes?.let { "About ${it.roundToInt()} min of daytime sleep restored a little alertness." }
                    ?: "Daytime sleep restored a little alertness.",
                impact = napGain,
                kind = Driver.Kind.GAIN,
            )
        }
        if (signalDrain >= 1.0) {
            // Uses the first BAD or WATCH readiness signal that is not ACWR, monotony or
            // Exertion-related; if none, the row gets generic text.
            val signal = readiness.signals
                .filter { it.flag == ReadinessEngine.Flag.BAD || it.flag == ReadinessEngine.Flag.WATCH }
                .firstOrNull { it.key != "acwr" && it.key != "monotony" && !it.label.contains("Exertion", ignoreCase = true) }
            rows += Driver(
                label = "Body signals",
                value = "-${signalDrain.roundToInt()}",
                detail = signal?.let { "${it.label}: ${it.detail}" }
                    ?: "Vitals are adding caution today.",
                impact = -signalDrain,
                kind = Driver.Kind.SIGNAL,
            )
        }
        if (checkInDrain >= 1.0) {
            rows += Driver(
                label = "Check-in",
                value = "-${checkInDrain.roundToInt()}",
                detail = "Your reported energy, stress, soreness, sleep feel or focus added context.",
                impact = -checkInDrain,
                kind = Driver.Kind.SIGNAL,
            )
        }
        // The start row, then the three biggest drains, or the two biggest drains and the
        // biggest gain when a gain exists.
        val gains = rows.filter { it.kind == Driver.Kind.GAIN }
            .sortedByDescending { abs(it.impact) }
        // SIGNAL rows count as drains here. Example: Activity 26, Time awake 16 and Nap 2 yield
        // Start, Activity, Time awake, Nap gained.
        val drains = rows.filter { it.kind != Driver.Kind.GAIN }
            .sortedByDescending { abs(it.impact) }
        val topNDrains = if (gains.isNotEmpty()) drains.take(2) + gains.take(1) else drains.take(3)
        return listOf(start) + topNDrains
    }

    /**
     * Thresholds are inclusive, so exactly 75 is High and 54.9 is Limited.
     */
    private fun capacityStatus(capacity: Double): String {
        return when {
            capacity >= 75 -> "High"
            capacity >= 55 -> "Usable"
            capacity >= 35 -> "Limited"
            else -> "Low"
        }
    }

    private fun coachLine(
        capacity: Double,
        activityDrain: Double,
        strengthDrain: Double,
        signalDrain: Double,
        checkInDrain: Double,
        timeAwakeDrain: Double,
    ): String {
        // On equal drains maxByOrNull keeps the earliest pair, so list order breaks ties in favour
        // of activity.
        val worst = listOf(
            "activity" to activityDrain,
            "strength" to strengthDrain,
            "signals" to signalDrain,
            "checkIn" to checkInDrain,
            "timeAwake" to timeAwakeDrain,
        ).maxByOrNull { it.second } ?: ("none" to 0.0)
        // A named drain only sets the line when it is both the largest and past its threshold;
        // otherwise the capacity bands decide. Example: activity 26 over time-awake 16 gives the
        // activity line.
        return when {
            worst.first == "signals" && signalDrain >= 6.0 ->
                "Body signals are adding caution. Keep Exertion light and watch how you feel."
            worst.first == "checkIn" && checkInDrain >= 3.0 ->
                "Your check-in reports meaningful fatigue. Use a longer warm-up and adjust by feel."
            worst.first == "activity" && activityDrain >= 18.0 ->
                "Today's Exertion and movement are the main drain. Stop chasing extra work."
            worst.first == "strength" && strengthDrain >= 6.0 ->
                "Strength work is the main remaining drain. Avoid adding unplanned working sets."
            worst.first == "timeAwake" && timeAwakeDrain >= 5.0 ->
                "You have been up a long time. Protect the evening and avoid intervals or extra training."
            capacity >= 75 -> "Capacity is high. Hard work is available if it matches the plan."
            capacity >= 55 -> "Capacity is usable. Quality work can fit, but avoid wasting it."
            capacity >= 35 -> "Capacity is limited. Choose easy aerobic, technique, or strength maintenance."
            // Only reached when capacity is below 35, so a large activity drain changes the
            // wording of the low case.
            activityDrain >= 25.0 -> "Capacity is mostly spent. Stop chasing more Exertion today."
            else -> "Capacity is low. Prioritise restoration and an earlier night."
        }
    }
}
