/*
 * Scores how far a personal body baseline has formed from daily metric rows, both overall and for
 * each base data source. Rows for one day are first folded into a single row, then days are
 * counted by the signals they carry. Those counts, capped at fixed targets, are weighted into a
 * 0–100 confidence, which together with the day count picks a phase. evaluateSources groups rows
 * by base source and runs evaluateSource on each. Source identity always goes through
 * BodySourceIds.baseSource, so variants of one source share a baseline key.
 */
package app.alvovel.data

import kotlin.math.roundToInt

object BodyModelCalibrator {
    /**
     * Sleep, HRV/RHR and effort coverage each reach full weight at this many days. It is also the
     * signal-day count needed before the phase can be Personalizing.
     */
    private const val MIN_BASELINE_DAYS = 14
    private const val STRONG_BASELINE_DAYS = 30
    /**
     * Used only for the anchor flags in evaluateSource, not for confidence.
     */
    private const val MIN_AUTONOMIC_DAYS = 7
    private const val MIN_EFFORT_DAYS = 5

    fun evaluate(
        days: List<DailyMetric>,
        sourceIds: List<String>,
        hasFieldTests: Boolean = false,
        hasLabInputs: Boolean = false
    ): BodyModelCalibrationState {
        // Several rows for one day, for example from different devices, count as one day. A field
        // missing from one row can be filled from another row of that day.
        val coverageDays = days
            .groupBy { it.day }
            .mapValues { (_, rows) -> mergeForCoverage(rows) }
            .values
            .toList()
        val daysWithAnySignal = coverageDays.count { hasAnyBodySignal(it) }
        // Sleep and effort days need a positive value, not just a non-null one. An autonomic day
        // needs both HRV and resting HR on the merged row.
        val sleepDays = coverageDays.count { (it.totalSleepMin ?: 0.0) > 0.0 }
        val autonomicDays = coverageDays.count { it.avgHrv != null && it.restingHr != null }
        val effortDays = coverageDays.count { (it.strain ?: 0.0) > 0.0 }
        // Derived "alvovel-body" rows are not counted as an independent source, and variants of one
        // base source count once.
        val sourceCount = sourceIds
            .map { BodySourceIds.baseSource(it) }
            .filter { it != "alvovel-body" }
            .distinct()
            .size

        // Worked example with no bonuses: 20 signal days, 14 sleep, 10 autonomic, 7 effort and 1
        // source give 0.30·0.667 + 0.18·1 + 0.20·0.714 + 0.12·0.5 + 0.10·0.5 ≈ 0.633, which rounds
        // to 63.
        val coverage = minOf(daysWithAnySignal, STRONG_BASELINE_DAYS) / STRONG_BASELINE_DAYS.toDouble()
        val sleepCoverage = minOf(sleepDays, MIN_BASELINE_DAYS) / MIN_BASELINE_DAYS.toDouble()
        val autonomicCoverage = minOf(autonomicDays, MIN_BASELINE_DAYS) / MIN_BASELINE_DAYS.toDouble()
        val effortCoverage = minOf(effortDays, MIN_BASELINE_DAYS) / MIN_BASELINE_DAYS.toDouble()
        // Full credit needs two distinct base sources. More sources add nothing.
        val sourceScore = minOf(sourceCount, 2) / 2.0
        // The weights before this bonus sum to 0.90, so both extras together allow exactly 100.
        val richnessBonus = (if (hasFieldTests) 0.06 else 0.0) + (if (hasLabInputs) 0.04 else 0.0)
        val confidence = (
            coverage * 0.30 +
                sleepCoverage * 0.18 +
                autonomicCoverage * 0.20 +
                effortCoverage * 0.12 +
                sourceScore * 0.10 +
                richnessBonus
            ).times(100).roundToInt().coerceIn(0, 100)

        // Gaps are listed in this fixed order, and the first one becomes nextStep. The effort gap
        // uses 7 days even though effort coverage keeps rising up to 14.
        val nextSteps = buildList {
            if (sleepDays < MIN_BASELINE_DAYS) add("Collect ${MIN_BASELINE_DAYS - sleepDays} more sleep nights")
            if (autonomicDays < MIN_BASELINE_DAYS) add("Build ${MIN_BASELINE_DAYS - autonomicDays} more HRV/RHR baseline days")
            if (effortDays < 7) add("Log ${7 - effortDays} more effort days")
            if (sourceCount < 2) add("Connect another source when available")
            if (!hasFieldTests) add("Add a field test for stronger athletic calibration")
            if (!hasLabInputs) add("Optional labs can refine longevity context")
        }

        // Both a confidence and a day count must be met. For example, 63 confidence with only 12
        // signal days stays Forming.
        val phase = when {
            confidence >= 75 && daysWithAnySignal >= STRONG_BASELINE_DAYS -> BodyModelCalibrationPhase.Calibrated
            confidence >= 45 && daysWithAnySignal >= MIN_BASELINE_DAYS -> BodyModelCalibrationPhase.Personalizing
            else -> BodyModelCalibrationPhase.Forming
        }
        return BodyModelCalibrationState(
            phase = phase,
            confidence = confidence,
            baselineDays = daysWithAnySignal,
            sleepNights = sleepDays,
            autonomicDays = autonomicDays,
            effortDays = effortDays,
            sourceCount = sourceCount,
            hasFieldTests = hasFieldTests,
            hasLabInputs = hasLabInputs,
            gaps = nextSteps,
            nextStep = nextSteps.firstOrNull() ?: "Keep collecting daily signals to maintain calibration"
        )
    }

    /**
     * Calibrates each base source in isolation, skipping the derived body rows,
     * sorted by phase and confidence (highest first), then by display name.
     */
    fun evaluateSources(days: List<DailyMetric>): List<BodySourceCalibrationState> =
        days
            .filter { it.deviceId != "alvovel-body" }
            .groupBy { BodySourceIds.baseSource(it.deviceId) }
            .map { (sourceId, sourceDays) -> evaluateSource(sourceId, sourceDays) }
            .sortedWith(
                compareByDescending<BodySourceCalibrationState> { it.phase.ordinal }
                    .thenByDescending { it.confidence }
                    .thenBy { it.displayName }
            )

    /**
     * Rows are re-filtered by base source, so a mixed list can be passed in. Days are merged as in
     * evaluate. Example: 30 days, 14 sleep, 14 autonomic and 5 effort give 0.34 + 0.18 + 0.28 +
     * 0.20·5/14 ≈ 0.871, which rounds to 87 and is Calibrated.
     */
    fun evaluateSource(sourceId: String, days: List<DailyMetric>): BodySourceCalibrationState {
        val base = BodySourceIds.baseSource(sourceId)
        val sourceDays = days
            .filter { BodySourceIds.baseSource(it.deviceId) == base }
            .groupBy { it.day }
            .mapValues { (_, rows) -> mergeForCoverage(rows) }
            .values
            .toList()
        val total = sourceDays.count { hasAnyBodySignal(it) }
        val sleep = sourceDays.count { (it.totalSleepMin ?: 0.0) > 0.0 }
        val autonomic = sourceDays.count { it.avgHrv != null && it.restingHr != null }
        val effort = sourceDays.count { (it.strain ?: 0.0) > 0.0 }
        // These weights sum to 1.0, and no source-count or bonus term applies per source.
        val confidence = (
            (minOf(total, 30) / 30.0) * 0.34 +
                (minOf(sleep, MIN_BASELINE_DAYS) / MIN_BASELINE_DAYS.toDouble()) * 0.18 +
                (minOf(autonomic, MIN_BASELINE_DAYS) / MIN_BASELINE_DAYS.toDouble()) * 0.28 +
                (minOf(effort, MIN_BASELINE_DAYS) / MIN_BASELINE_DAYS.toDouble()) * 0.20
            ).times(100).roundToInt().coerceIn(0, 100)
        val phase = when {
            confidence >= 75 && total >= 30 -> BodyModelCalibrationPhase.Calibrated
            confidence >= 45 && total >= 14 -> BodyModelCalibrationPhase.Personalizing
            else -> BodyModelCalibrationPhase.Forming
        }
        // Only the first unmet requirement is reported. The effort target of 5 here is lower than
        // the 14 at which effort reaches full weight.
        val nextStep = when {
            sleep < 14 -> "Collect ${14 - sleep} more sleep nights from this source"
            autonomic < 14 -> "Build ${14 - autonomic} more HRV/RHR days from this source"
            effort < 5 -> "Capture ${5 - effort} more effort days from this source"
            phase != BodyModelCalibrationPhase.Calibrated -> "Keep this source connected until its baseline reaches 30 days"
            else -> "Use this source against its own baseline"
        }
        return BodySourceCalibrationState(
            sourceId = base,
            displayName = BodySourceCatalog.displayName(base),
            phase = phase,
            confidence = confidence,
            baselineDays = total,
            sleepNights = sleep,
            autonomicDays = autonomic,
            effortDays = effort,
            baselineKey = baselineKey(base),
            canAnchorRecovery = sleep >= MIN_AUTONOMIC_DAYS && autonomic >= MIN_AUTONOMIC_DAYS,
            canAnchorEffort = effort >= MIN_EFFORT_DAYS,
            nextStep = nextStep
        )
    }

    fun baselineKey(sourceId: String): String = BodySourceIds.baseSource(sourceId)

    /**
     * True when both ids reduce to the same base source, so a variant id can be read against its
     * base source's baseline.
     */
    fun canCompareAgainstBaseline(sourceId: String, baselineSourceId: String): Boolean =
        baselineKey(sourceId) == baselineKey(baselineSourceId)

    /**
     * groupBy never yields an empty group, so reduce always has a row. The earliest non-null value
     * per listed field wins in list order. Fields not listed here keep the first row's value.
     */
    private fun mergeForCoverage(rows: List<DailyMetric>): DailyMetric = rows.reduce { acc, row ->
        acc.copy(
            totalSleepMin = acc.totalSleepMin ?: row.totalSleepMin,
            efficiency = acc.efficiency ?: row.efficiency,
            deepMin = acc.deepMin ?: row.deepMin,
            remMin = acc.remMin ?: row.remMin,
            lightMin = acc.lightMin ?: row.lightMin,
            disturbances = acc.disturbances ?: row.disturbances,
            restingHr = acc.restingHr ?: row.restingHr,
            avgHrv = acc.avgHrv ?: row.avgHrv,
            recovery = acc.recovery ?: row.recovery,
            strain = acc.strain ?: row.strain,
            exerciseCount = acc.exerciseCount ?: row.exerciseCount,
            spo2Pct = acc.spo2Pct ?: row.spo2Pct,
            skinTempDevC = acc.skinTempDevC ?: row.skinTempDevC,
            respRateBpm = acc.respRateBpm ?: row.respRateBpm,
            steps = acc.steps ?: row.steps,
            activeKcalEst = acc.activeKcalEst ?: row.activeKcalEst,
            activeMinutes = acc.activeMinutes ?: row.activeMinutes,
            zoneMinutes = acc.zoneMinutes ?: row.zoneMinutes
        )
    }

    /**
     * Any non-null value counts, including zero. Fields such as efficiency, stage minutes,
     * disturbances or exerciseCount alone do not make a signal day.
     */
    private fun hasAnyBodySignal(day: DailyMetric): Boolean =
        day.totalSleepMin != null ||
            day.avgHrv != null ||
            day.restingHr != null ||
            day.recovery != null ||
            day.strain != null ||
            day.spo2Pct != null ||
            day.respRateBpm != null ||
            day.skinTempDevC != null ||
            day.steps != null ||
            day.activeKcalEst != null ||
            day.activeMinutes != null ||
            day.zoneMinutes != null
}
