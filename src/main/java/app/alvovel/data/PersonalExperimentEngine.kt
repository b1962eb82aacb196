/*
 * Evaluates a personal experiment that alternates CHANGE and USUAL days, using daily metric rows.
 * eligibility measures a 28-day baseline before the start day and derives a personal change
 * threshold. analyze reads each followed exposure day's outcome from the next day and pairs CHANGE
 * with USUAL inside 4-day blocks. It turns the pair differences into an oriented mean, a t-based
 * 95% interval and an exact sign-flip p-value, then grades a result state and evidence quality.
 * exploratoryEffects reruns analyze for every other outcome, and outcomeValue is the single
 * range-checked reader that the other functions share.
 */
package app.alvovel.data

import java.time.LocalDate
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sqrt

object PersonalExperimentEngine {
    /**
     * Minimum number of baseline rows with a valid outcome value before an experiment counts as
     * eligible.
     */
    private const val REQUIRED_BASELINE_DAYS = 14

    fun eligibility(
        outcome: ExperimentOutcome,
        daily: List<DailyMetric>,
        startDay: LocalDate = LocalDate.now()
    ): ExperimentEligibility {
        // Keeps rows whose day parses and falls in [startDay − 28, startDay) and has a valid
        // outcome value; unparseable days are dropped silently, and rows that repeat a day are
        // each counted.
        val baseline = daily.asSequence()
            .mapNotNull { row -> runCatching { LocalDate.parse(row.day) }.getOrNull()
                ?.takeIf { !it.isBefore(startDay.minusDays(28)) && it.isBefore(startDay) }
                ?.let { outcomeValue(outcome, row) } }
            .toList()
        // Null when fewer than 5 baseline values exist, so the threshold then falls back to the
        // outcome's floor alone.
        val noise = robustSd(baseline)
        // The threshold is the larger of the smallest worthwhile change and 0.3 × robust SD; for
        // example, noise 10 with a floor of 2 gives 3.0.
        val threshold = maxOf(outcome.smallestWorthwhileChange, (noise ?: 0.0) * 0.3)
        val ready = baseline.size >= REQUIRED_BASELINE_DAYS
        // With 13 baseline days the message reads "Needs 1 more … day." without the plural s.
        return ExperimentEligibility(
            eligible = ready,
            observedDays = baseline.size,
            requiredDays = REQUIRED_BASELINE_DAYS,
            meaningfulChange = threshold,
            baselineNoise = noise,
            message = if (ready)
                "Ready · ${baseline.size} baseline days · personal threshold ${formatThreshold(threshold, outcome.unit)}"
            else "Needs ${REQUIRED_BASELINE_DAYS - baseline.size} more measured ${outcomeLabel(outcome)} day${if (REQUIRED_BASELINE_DAYS - baseline.size == 1) "" else "s"}."
        )
    }

    fun analyze(
        experiment: PersonalExperiment,
        daily: List<DailyMetric>,
        confoundedExposureDays: Set<String> = emptySet(),
        protocolViolationDays: Set<String> = emptySet(),
        corroboratedChangeDays: Set<String> = emptySet(),
        timestampedChangeDays: Set<String> = emptySet(),
        sourceStable: Boolean = true,
        eligibleOutcomeDays: Set<String>? = null,
        asOfDay: LocalDate = LocalDate.now()
    ): ExperimentAnalysis {
        // associateBy keeps the last row when several rows share a day.
        val byDay = daily.associateBy { it.day }
        // startDay and endDay must be ISO dates; a malformed string makes LocalDate.parse throw.
        val start = LocalDate.parse(experiment.startDay)
        // Only strictly after endDay does the protocol count as complete, so on endDay itself it
        // is still open.
        val elapsedComplete = asOfDay.isAfter(LocalDate.parse(experiment.endDay))
        // Each exposure day is judged by the outcome recorded on the following day. It is kept
        // only if it is a scheduled outcome day, marked FOLLOWED, not a protocol violation, its
        // outcome day is eligible (when a filter is given), and the outcome value is valid.
        val observations = buildList {
            for (offset in 0 until experiment.durationDays) {
                val exposure = start.plusDays(offset.toLong())
                val outcomeDay = exposure.plusDays(1)
                if (!ExperimentSchedule.isOutcomeDay(experiment, exposure)) continue
                if (experiment.adherence[exposure.toString()] != ExperimentAdherence.FOLLOWED) continue
                if (exposure.toString() in protocolViolationDays) continue
                if (eligibleOutcomeDays != null && outcomeDay.toString() !in eligibleOutcomeDays) continue
                val value = outcomeValue(experiment.outcome, byDay[outcomeDay.toString()]) ?: continue
                // The !! throws if ExperimentSchedule.arm returns null for a day that isOutcomeDay
                // accepted.
                add(ExperimentObservation(exposure.toString(), ExperimentSchedule.arm(experiment, exposure)!!, value))
            }
        }
        // Counts days from start through asOfDay inclusive, clamped to [0, durationDays]; for
        // example, start on day 0 and asOfDay on day 4 gives 5 days, and an asOfDay before the
        // start gives none.
        val observedDays = (0 until (asOfDay.toEpochDay() - start.toEpochDay() + 1)
            .coerceIn(0L, experiment.durationDays.toLong()).toInt()).map { start.plusDays(it.toLong()) }
        val followed = observedDays.count {
            experiment.adherence[it.toString()] == ExperimentAdherence.FOLLOWED
        }
        // Integer percentage, truncated: 7 followed of 9 observed gives 77, and no observed days
        // gives 0.
        val adherence = if (observedDays.isEmpty()) 0 else followed * 100 / observedDays.size

        // CHANGE minus USUAL outcome within one 4-day block.
        data class PairedCycle(val difference: Double, val confounded: Boolean)

        // Offsets 0–3 form block 0, 4–7 block 1, and so on. A block without both arms is dropped,
        // and if an arm appears twice only its first observation is used. A block is confounded
        // when any of its exposure days is listed.
        val cycles = observations.groupBy { ((LocalDate.parse(it.exposureDay).toEpochDay() - start.toEpochDay()) / 4).toInt() }
            .mapNotNull { (_, pair) ->
                val change = pair.firstOrNull { it.arm == ExperimentArm.CHANGE }?.value ?: return@mapNotNull null
                val usual = pair.firstOrNull { it.arm == ExperimentArm.USUAL }?.value ?: return@mapNotNull null
                PairedCycle(change - usual, pair.any { it.exposureDay in confoundedExposureDays })
            }
        // Confounded cycles are removed from the statistics but still counted as excluded pairs.
        val differences = cycles.filterNot { it.confounded }.map { it.difference }
        val confoundedCycles = cycles.count { it.confounded }
        val changeRows = observations.filter { it.arm == ExperimentArm.CHANGE }
        val changeDays = changeRows.map { it.exposureDay }.toSet()
        val corroborated = changeDays.count { it in corroboratedChangeDays }
        // Both percentages are over distinct CHANGE exposure days that survived the observation
        // filters.
        val corroboratedPct = if (changeDays.isEmpty()) 0 else corroborated * 100 / changeDays.size
        val timestamped = changeDays.count { it in timestampedChangeDays }
        val timestampedPct = if (changeDays.isEmpty()) 0 else timestamped * 100 / changeDays.size
        // Below 5 usable pairs no statistics are computed, and meaningfulChange is reported
        // unfloored, straight from the protocol.
        if (differences.size < 5) {
            return ExperimentAnalysis(
                state = ExperimentResultState.FORMING,
                pairedCycles = differences.size,
                changeN = changeRows.size,
                usualN = observations.count { it.arm == ExperimentArm.USUAL },
                adherencePct = adherence,
                evidenceQuality = ExperimentEvidenceQuality.FORMING,
                excludedPairs = confoundedCycles,
                protocolViolations = protocolViolationDays.size,
                corroborationPct = corroboratedPct,
                timestampedExposurePct = timestampedPct,
                randomizationP = null,
                meaningfulChange = experiment.meaningfulChange,
                sensitivityConflict = false,
                protocolComplete = elapsedComplete,
                sourceStable = sourceStable,
                rawDifference = null,
                beneficialDifference = null,
                ciLow = null,
                ciHigh = null
            )
        }
        // Orient the differences so that a positive value always means the
        // outcome moved in its better direction.
        val preference = if (experiment.outcome.higherIsBetter) 1.0 else -1.0
        // diff equals the mean of oriented, so a positive value means improvement whichever
        // direction is better.
        val diff = differences.average() * preference
        val oriented = if (experiment.outcome.higherIsBetter) differences else differences.map { -it }
        val sd = sampleSd(oriented)
        // Degrees of freedom are pairs minus one; with at least 5 pairs this is 4 or more.
        val critical = tCritical95(oriented.size - 1)
        // With 9 pairs and sd 4, margin = 2.306 × 4 / 3 ≈ 3.07.
        val margin = critical * sd / sqrt(oriented.size.toDouble())
        val (lower, upper) = diff - margin to diff + margin
        // The outcome's smallest worthwhile change is a floor for the
        // protocol-declared materiality boundary.
        val effectiveMeaningful = experiment.meaningfulChange.coerceAtLeast(experiment.outcome.smallestWorthwhileChange)
        // The p-value is computed on the oriented differences, so only their signs and sizes
        // matter, not the outcome's direction.
        val p = exactSignFlipP(oriented)
        // When cycles were dropped as confounded, check whether all cycles
        // together point materially the other way.
        val directionInconsistent =
            confoundedCycles > 0 &&
                (if (experiment.outcome.higherIsBetter) cycles.map { it.difference } else cycles.map { -it.difference }).let { raw ->
                    raw.isNotEmpty() && raw.average().sign != diff.sign && abs(raw.average() - diff) >= effectiveMeaningful
                }
        // A directional result needs the whole 95% interval beyond the
        // boundary; no meaningful difference needs it inside the boundary.
        val state = when {
            // The first matching branch wins, so the gates for pair count, completion, source
            // stability and direction consistency override any interval result. For example, with
            // boundary 2, interval [2.5, 6] and p 0.04, the state is LIKELY_HELPED.
            differences.size < 7 -> ExperimentResultState.UNCERTAIN
            !elapsedComplete -> ExperimentResultState.UNCERTAIN
            !sourceStable -> ExperimentResultState.UNCERTAIN
            directionInconsistent -> ExperimentResultState.UNCERTAIN
            lower > effectiveMeaningful && p <= 0.10 -> ExperimentResultState.LIKELY_HELPED
            upper < -effectiveMeaningful && p <= 0.10 -> ExperimentResultState.LIKELY_HURT
            // An interval that straddles the boundary, such as [1, 4] against 2, falls through to
            // UNCERTAIN.
            lower >= -effectiveMeaningful && upper <= effectiveMeaningful -> ExperimentResultState.NO_MEANINGFUL_DIFFERENCE
            else -> ExperimentResultState.UNCERTAIN
        }
        // Strong evidence needs high adherence, corroborated change days, at most
        // one confounded cycle and p <= 0.05; moderate needs timestamped change days.
        val evidenceQuality = when {
            differences.size < 7 -> ExperimentEvidenceQuality.LIMITED
            !elapsedComplete -> ExperimentEvidenceQuality.LIMITED
            !sourceStable -> ExperimentEvidenceQuality.LIMITED
            // STRONG requires percentages of at least 80 for both adherence and corroboration;
            // MODERATE relaxes corroboration to timestamps and drops the p and confounding limits.
            adherence >= 80 && corroboratedPct >= 80 && confoundedCycles <= 1 && p <= 0.05 && !directionInconsistent ->
                ExperimentEvidenceQuality.STRONG
            adherence >= 80 && timestampedPct >= 80 && !directionInconsistent -> ExperimentEvidenceQuality.MODERATE
            else -> ExperimentEvidenceQuality.LIMITED
        }
        // rawDifference stays in the outcome's natural sign, while beneficialDifference and the
        // interval are oriented.
        return ExperimentAnalysis(
            state = state,
            pairedCycles = differences.size,
            changeN = changeRows.size,
            usualN = observations.count { it.arm == ExperimentArm.USUAL },
            adherencePct = adherence,
            evidenceQuality = evidenceQuality,
            excludedPairs = confoundedCycles,
            protocolViolations = protocolViolationDays.size,
            corroborationPct = corroboratedPct,
            timestampedExposurePct = timestampedPct,
            randomizationP = p,
            meaningfulChange = effectiveMeaningful,
            sensitivityConflict = directionInconsistent,
            protocolComplete = elapsedComplete,
            sourceStable = sourceStable,
            rawDifference = differences.average(),
            beneficialDifference = diff,
            ciLow = lower,
            ciHigh = upper
        )
    }

    /** Runs the analysis for every other outcome as an exploratory comparison. */
    fun exploratoryEffects(
        experiment: PersonalExperiment,
        daily: List<DailyMetric>,
        confoundedExposureDays: Set<String> = emptySet(),
        protocolViolationDays: Set<String> = emptySet(),
        corroboratedChangeDays: Set<String> = emptySet(),
        timestampedChangeDays: Set<String> = emptySet(),
        sourceStable: Boolean = true,
        eligibleOutcomeDaysByOutcome: Map<ExperimentOutcome, Set<String>>? = null
    ): List<ExploratoryExperimentEffect> =
        ExperimentOutcome.entries.mapNotNull { outcome ->
            if (outcome == experiment.outcome) return@mapNotNull null
            // The copy replaces the protocol boundary with the compared outcome's floor, so that
            // analyze uses it as the materiality boundary.
            val comparator = experiment.copy(
                outcome = outcome,
                meaningfulChange = outcome.smallestWorthwhileChange
            )
            // asOfDay is not passed, so each exploratory run uses today's date.
            val analysis = analyze(
                experiment = comparator,
                daily = daily,
                confoundedExposureDays = confoundedExposureDays,
                protocolViolationDays = protocolViolationDays,
                corroboratedChangeDays = corroboratedChangeDays,
                timestampedChangeDays = timestampedChangeDays,
                sourceStable = sourceStable,
                eligibleOutcomeDays = eligibleOutcomeDaysByOutcome?.get(outcome)
            )
            // rawDifference is null in the FORMING branch, so outcomes with fewer than 5 usable
            // pairs are left out of the list.
            analysis.rawDifference?.let {
                ExploratoryExperimentEffect(outcome, it, analysis.pairedCycles)
            }
        }

    /**
     * Bounds are inclusive; a missing row, a missing field, a value out of range or a non-finite
     * value yields null.
     */
    internal fun outcomeValue(outcome: ExperimentOutcome, day: DailyMetric?): Double? = when (outcome) {
        ExperimentOutcome.RECOVERY -> day?.recovery?.toDouble()?.takeIf { it in 0.0..100.0 }
        ExperimentOutcome.SLEEP_DURATION -> day?.totalSleepMin?.toDouble()?.takeIf { it in 1.0..1_440.0 }
        ExperimentOutcome.HRV -> day?.avgHrv?.takeIf { it in 1.0..500.0 }
        ExperimentOutcome.RESTING_HR -> day?.restingHr?.toDouble()?.takeIf { it in 25.0..250.0 }
    }?.takeIf { it.isFinite() }

    /**
     * Uses the n − 1 denominator and returns 0.0 for fewer than two values.
     */
    private fun sampleSd(values: List<Double>): Double {
        if (values.size < 2) return 0.0
        val mean = values.average()
        return sqrt(values.sumOf { (it - mean).pow(2) } / (values.size - 1))
    }

    /**
     * MAD scaled by 1.4826 estimates the SD for normally distributed data while resisting
     * outliers.
     */
    private fun robustSd(values: List<Double>): Double? {
        if (values.size < 5) return null
        val median = median(values)
        val mad = median(values.map { abs(it - median) })
        return (mad * 1.4826).takeIf { it.isFinite() }
    }

    /**
     * Averages the two middle values for even sizes; an empty list would throw, and callers only
     * pass 5 or more values.
     */
    private fun median(values: List<Double>): Double {
        val sorted = values.sorted()
        val middle = sorted.size / 2
        return if (sorted.size % 2 == 0) (sorted[middle - 1] + sorted[middle]) / 2.0 else sorted[middle]
    }

    /**
     * Enumerates all 2^n sign patterns and counts those whose mean magnitude reaches the observed
     * one. For [1, 2] the pattern means are 1.5, 0.5, −0.5 and −1.5, so 2 of 4 qualify and p =
     * 0.5. The unflipped pattern always counts, so p ≥ 1/2^n.
     */
    private fun exactSignFlipP(values: List<Double>): Double {
        if (values.isEmpty()) return 1.0
        val observed = abs(values.average())
        val combinations = 1 shl values.size
        var extreme = 0
        for (mask in 0 until combinations) {
            val mean = values.indices.sumOf { if ((mask and (1 shl it)) == 0) values[it] else -values[it] } / values.size
            // The 1e-12 tolerance lets patterns whose mean ties the observed one still count
            // despite floating-point rounding.
            if (abs(mean) + 1e-12 >= observed) extreme += 1
        }
        return extreme.toDouble() / combinations.toDouble()
    }

    private fun outcomeLabel(outcome: ExperimentOutcome): String = when (outcome) {
        ExperimentOutcome.RECOVERY -> "Recovery"
        ExperimentOutcome.SLEEP_DURATION -> "sleep"
        ExperimentOutcome.HRV -> "HRV"
        ExperimentOutcome.RESTING_HR -> "resting-HR"
    }

    /**
     * Values below 10 keep one decimal (3.04 becomes "3.0"); larger values are truncated to whole
     * numbers (12.7 becomes "12").
     */
    private fun formatThreshold(value: Double, unit: String): String =
        if (value < 10) "%.1f %s".format(Locale.US, value, unit) else "${value.toInt()} $unit"

    /**
     * Two-sided 95% t critical values. Ranges of degrees of freedom share one value, and above 20
     * the normal 1.96 is used.
     */
    private fun tCritical95(df: Int): Double = when {
        df <= 1 -> 12.706
        df == 2 -> 4.303
        df == 3 -> 3.182
        df == 4 -> 2.776
        df == 5 -> 2.571
        df == 6 -> 2.447
        df <= 8 -> 2.306
        df <= 10 -> 2.228
        df <= 12 -> 2.179
        df <= 15 -> 2.131
        df <= 20 -> 2.086
        else -> 1.96
    }
}
