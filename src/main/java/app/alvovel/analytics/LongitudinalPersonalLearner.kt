/*
 * Estimates, for one exposure key, outcome key and lag, how much the outcome differs on days that
 * follow an exposure versus days that follow its explicit absence. evaluate filters both
 * observation lists to one base source and epoch up to asOfDay, then pairs each exposure day with
 * the outcome lagDays later. From those pairs it derives the effect, a 1.96-scaled interval,
 * consistency, missing share and a split-half reproduction check. These figures and the previous
 * estimate pick a status, and the result is returned as an immutable estimate.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import java.time.LocalDate
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Pure longitudinal estimator for one exposure-outcome-lag association.
 *
 * The estimator reports paired within-person differences and conservative evidence
 * states. Missing, explicitly absent, and source-epoch-mismatched exposures are never
 * interpreted as exposures; data absence must not be a finding.
 */
object LongitudinalPersonalLearner {

    /**
     * Returns an estimate even when nothing pairs; with no matching exposure rows, missing is 100,
     * effect is null and status falls to OBSERVED_ONCE.
     */
    fun evaluate(
        exposureKey: String,
        outcomeKey: String,
        lagDays: Long,
        exposures: List<PersonalExposureObservation>,
        outcomes: List<PersonalOutcomeObservation>,
        sourceId: String,
        epochId: String,
        asOfDay: LocalDate,
        registeredExperimentConfirmed: Boolean = false,
        previous: PersonalAssociationEstimate? = null,
        retireAfterDays: Long = 90L
    ): PersonalAssociationEstimate {
        require(lagDays >= 0L) { "lagDays must be non-negative" }
        // Row source ids pass through the same baseSource call before comparison, so variants
        // mapping to one base compare equal.
        val source = BodySourceIds.baseSource(sourceId)
        // Rows with an unparseable day, a future day, another key, source or epoch are dropped;
        // toMap keeps the last row when two share a day.
        val exposureByDay = exposures.mapNotNull { row ->
            val day = parseDay(row.day) ?: return@mapNotNull null
            if (day.isAfter(asOfDay) || row.exposureKey != exposureKey ||
                BodySourceIds.baseSource(row.sourceId) != source || row.epochId != epochId) {
                null
            } else {
                day to row.present
            }
        }.toMap()
        // NaN and infinite outcome values are dropped here, so they never reach the effect or
        // interval.
        val outcomeByDay = outcomes.mapNotNull { row ->
            val day = parseDay(row.day) ?: return@mapNotNull null
            if (day.isAfter(asOfDay) || row.outcomeKey != outcomeKey ||
                row.value.isNaN() || row.value.isInfinite() ||
                BodySourceIds.baseSource(row.sourceId) != source || row.epochId != epochId) {
                null
            } else {
                day to row.value
            }
        }.toMap()
        val paired = exposureByDay.mapNotNull { (day, present) ->
            val targetDay = day.plusDays(lagDays)
            // A lagged target past asOfDay is skipped, so recent exposures whose outcome cannot
            // have occurred yet do not count.
            if (targetDay.isAfter(asOfDay)) return@mapNotNull null
            val value = outcomeByDay[targetDay] ?: return@mapNotNull null
            Triple(day, present, value)
        }.sortedBy { it.first }
        val exposed = paired.filter { it.second }.map { it.third }
        val unexposed = paired.filterNot { it.second }.map { it.third }
        // Share of kept exposure days without a paired outcome; for example, 10 exposure days and
        // 7 pairs give 3 * 100 / 10 = 30.
        val missing = if (exposureByDay.isEmpty()) 100 else
            (((exposureByDay.size - paired.size).coerceAtLeast(0) * 100.0) / exposureByDay.size).roundToInt()
        // An effect needs at least one exposed and one unexposed pair; otherwise it stays null.
        val effect = if (exposed.isNotEmpty() && unexposed.isNotEmpty()) {
            median(exposed) - median(unexposed)
        } else {
            null
        }
        // Both groups need two values for a spread, and robustVariance over size per group is
        // summed into a standard error.
        val interval = if (effect != null && exposed.size >= 2 && unexposed.size >= 2) {
            val standardError = sqrt(
                robustVariance(exposed) / exposed.size +
                    robustVariance(unexposed) / unexposed.size
            )
            val delta = 1.96 * standardError
            (effect - delta) to (effect + delta)
        } else {
            null
        }
        val unexposedMedian = unexposed.takeIf { it.isNotEmpty() }?.let(::median)
        // Percent of exposed outcomes that sit on the effect's side of the unexposed median; with
        // effect 2.0, median 5 and exposed values 5, 7, 4, only 7 counts, giving 33.
        val consistency = if (unexposedMedian != null && effect != null && exposed.isNotEmpty()) {
            val direction = if (effect >= 0.0) 1 else -1
            val aligned = exposed.count { (it - unexposedMedian) * direction > 0.0 }
            ((aligned * 100.0) / exposed.size).roundToInt()
        } else {
            0
        }
        val halfReproduced = reproduced(paired, effect)
        val lastExposure = exposureByDay.keys.maxOrNull()
        // Expiry: the latest exposure day plus retireAfterDays falls before asOfDay; with the
        // default 90, an exposure day D expires once asOfDay is after D + 90.
        val expired = lastExposure != null &&
            lastExposure.plusDays(retireAfterDays).isBefore(asOfDay)
        // Reversal retires a prior SUPPORTED or CONFIRMED_EXPERIMENT estimate only when the new
        // effect has the opposite sign and itself reproduces in both halves.
        val reversed = (
            previous?.status == PersonalEvidenceStatus.SUPPORTED ||
                previous?.status == PersonalEvidenceStatus.CONFIRMED_EXPERIMENT
            ) &&
            effect != null && previous?.effect != null &&
            effect * previous.effect < 0.0 && halfReproduced
        val stable = !expired && !reversed
        // Branches are checked in order, so retirement wins over every other status and a
        // confirmed experiment wins over statistical support.
        val status = when {
            !stable -> PersonalEvidenceStatus.RETIRED
            registeredExperimentConfirmed && exposed.size >= 4 &&
                unexposed.size >= 4 && halfReproduced -> PersonalEvidenceStatus.CONFIRMED_EXPERIMENT
            // SUPPORTED requires an interval lying fully above or fully below zero.
            exposed.size >= 6 && unexposed.size >= 6 &&
                missing <= 25 && consistency >= 65 && halfReproduced &&
                interval != null && (interval.first > 0.0 || interval.second < 0.0) ->
                PersonalEvidenceStatus.SUPPORTED
            exposed.size >= 3 && unexposed.size >= 3 && missing <= 40 ->
                PersonalEvidenceStatus.EMERGING
            paired.isNotEmpty() -> PersonalEvidenceStatus.OBSERVED_ONCE
            else -> PersonalEvidenceStatus.OBSERVED_ONCE
        }
        val description = when (status) {
            PersonalEvidenceStatus.RETIRED ->
                if (expired) "No recent explicit exposures; the pattern expired."
                else "The relationship stopped reproducing in this epoch."
            PersonalEvidenceStatus.CONFIRMED_EXPERIMENT ->
                "A registered repeated crossover reproduced the effect in this source epoch."
            PersonalEvidenceStatus.SUPPORTED ->
                "The within-person association reproduced with an interval excluding no difference."
            PersonalEvidenceStatus.EMERGING ->
                "A possible relationship is forming; it cannot direct coaching yet."
            PersonalEvidenceStatus.OBSERVED_ONCE ->
                "There is not enough explicit, paired evidence to describe a pattern."
        }
        // The id joins base source, epoch, keys and lag with '|', so one association per source
        // epoch and lag yields the same id.
        return PersonalAssociationEstimate(
            id = "$source|$epochId|$exposureKey|$outcomeKey|$lagDays",
            exposureKey = exposureKey,
            outcomeKey = outcomeKey,
            lagDays = lagDays,
            sourceId = source,
            epochId = epochId,
            status = status,
            effect = effect,
            intervalLow = interval?.first,
            intervalHigh = interval?.second,
            exposedDays = exposed.size,
            comparisonDays = unexposed.size,
            consistencyPct = consistency,
            reproduced = halfReproduced,
            missingOutcomePct = missing,
            evaluatedThroughDay = asOfDay.toString(),
            reason = description
        )
    }

    // The paired rows are split chronologically into two halves; both halves must show
    // the same sign as the full effect.
    private fun reproduced(
        paired: List<Triple<LocalDate, Boolean, Double>>,
        effect: Double?
    ): Boolean {
        // Fewer than eight pairs, or a null or zero effect, cannot reproduce.
        if (paired.size < 8 || effect == null || effect == 0.0) return false
        // With 9 pairs, midpoint is 4, so the earlier half has 4 rows and the later half 5.
        val midpoint = paired.size / 2
        val first = paired.take(midpoint).reproducedHalfEffect() ?: return false
        val second = paired.drop(midpoint).reproducedHalfEffect() ?: return false
        // Each half effect must share the full effect's sign; a zero half effect fails.
        return first * effect > 0.0 && second * effect > 0.0
    }

    private fun List<Triple<LocalDate, Boolean, Double>>.reproducedHalfEffect(): Double? {
        val exposed = filter { it.second }.map { it.third }
        val unexposed = filterNot { it.second }.map { it.third }
        // Each half needs two exposed and two unexposed rows, so balanced halves are needed even
        // when the full set has enough pairs.
        return if (exposed.size >= 2 && unexposed.size >= 2) {
            median(exposed) - median(unexposed)
        } else {
            null
        }
    }
}
