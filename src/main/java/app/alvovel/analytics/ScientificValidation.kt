/*
 * Audits a set of headline scores by recomputing each supplied score from its inputs and comparing
 * it with both the stored value and the matching headline in CanonicalBodyScores. The headline
 * range checks from BodyMetricContracts always run. The sleep, exertion and capacity checks each
 * run only when that argument is non-null. Every finding becomes an Issue in one list, and the
 * Report passes when that list holds no ERROR.
 */
package app.alvovel.analytics

import kotlin.math.abs

/**
 * Consistency audit for ALVOVEL's scores.
 *
 * Checks that each score is reproducible from its source inputs and that each
 * visible headline matches the canonical score object.
 */
object ScientificValidation {

    /**
     * Pairs the weighted HR-minute dose with the displayed score, so validate can recompute the
     * score through StrainScorer.trimpToStrain and compare the two.
     */
    data class ExertionEvidence(
        val weightedHrMinutes: Double,
        val score: Double
    )

    enum class Severity { ERROR, WARNING }

    data class Issue(
        val code: String,
        val severity: Severity,
        val detail: String
    )

    data class Report(val issues: List<Issue>) {
        /**
         * An empty issue list passes; a single ERROR fails the whole report.
         */
        val passed: Boolean get() = issues.none { it.severity == Severity.ERROR }
    }

    /**
     * Absolute tolerance in score units: recomposed 71.04 against an overall of 71.0 differs by
     * 0.04 and passes, while 71.10 fails.
     */
    private const val SCORE_TOLERANCE = 0.06

    fun validate(
        scores: CanonicalBodyScores,
        sleep: RestScorer.SleepScore? = null,
        exertion: ExertionEvidence? = null,
        capacity: CapacityModel.State? = null
    ): Report {
        // Issues are appended in check order: headline ranges, then sleep, exertion and capacity.
        val issues = mutableListOf<Issue>()

        // Each violation string becomes the detail of its own headline_range error, so several
        // violations give several issues.
        BodyMetricContracts.violations(scores).forEach {
            issues += Issue("headline_range", Severity.ERROR, it)
        }

        if (sleep != null) {
            val recomposed = reconstructSleep(sleep)
            if (abs(recomposed - sleep.overall) > SCORE_TOLERANCE) {
                issues += Issue(
                    "sleep_reconciliation", Severity.ERROR,
                    "Sleep does not match its measured component weights."
                )
            }
            // A null headline sleep counts as a mismatch, so passing sleep evidence requires
            // scores.sleep to be set.
            if (scores.sleep == null || abs(scores.sleep!! - sleep.overall) > SCORE_TOLERANCE) {
                issues += Issue(
                    "sleep_headline_mismatch", Severity.ERROR,
                    "The headline Sleep score differs from the canonical night score."
                )
            }
        }

        if (exertion != null) {
            // Recomputes the exertion score from the raw dose, so a stale or hand-edited score
            // shows up as a difference.
            val expected = StrainScorer.trimpToStrain(exertion.weightedHrMinutes)
            if (abs(expected - exertion.score) > SCORE_TOLERANCE) {
                issues += Issue(
                    "exertion_reconciliation", Severity.ERROR,
                    "Exertion does not match its Edwards weighted HR-minute dose."
                )
            }
            // A null headline effort also counts as a mismatch here.
            if (scores.effort == null || abs(scores.effort!! - exertion.score) > SCORE_TOLERANCE) {
                issues += Issue(
                    "exertion_headline_mismatch", Severity.ERROR,
                    "The headline Exertion differs from the canonical cardiovascular dose."
                )
            }
        }

        if (capacity != null) {
            // Morning start minus the five drains plus the rest gain, clamped to 0..100; for
            // example 80 − (10+5+0+3+2) + 4 = 64, and drains above the start clamp to 0.
            val reconstructed = (capacity.morningPct -
                capacity.activityDrainPct - capacity.signalDrainPct -
                capacity.checkInDrainPct - capacity.timeAwakeDrainPct -
                capacity.sleepDebtDrainPct + capacity.restGainPct).coerceIn(0.0, 100.0)
            if (abs(reconstructed - capacity.capacityPct) > SCORE_TOLERANCE) {
                issues += Issue(
                    "capacity_reconciliation", Severity.ERROR,
                    "Capacity cannot be reconstructed from its displayed start, drains and gains."
                )
            }
            // Any capacity state requires a settled recovery headline, whatever its values.
            if (scores.recovery == null) {
                issues += Issue(
                    "capacity_without_recovery", Severity.ERROR,
                    "Capacity exists without a settled Recovery score."
                )
            }
            // A rise above the morning start is an error only when the nap gain is below 0.5; for
            // example morning 70, capacity 70.1 and nap gain 0 fails.
            if (capacity.napGainPct < 0.5 && capacity.capacityPct > capacity.morningPct + SCORE_TOLERANCE) {
                issues += Issue(
                    "capacity_unearned_gain", Severity.ERROR,
                    "Capacity rose above its morning start without a measured nap."
                )
            }
            // A null headline capacity is reported as a mismatch, just like a value off by more
            // than the tolerance.
            if (scores.capacity == null || abs(scores.capacity!! - capacity.capacityPct) > SCORE_TOLERANCE) {
                issues += Issue(
                    "capacity_headline_mismatch", Severity.ERROR,
                    "The headline Capacity differs from the canonical live state."
                )
            }
        }

        return Report(issues)
    }

    /**
     * Feeds the five stored components back through RestScorer.combineComponents, so the check
     * holds only while the components are kept unchanged alongside the overall score.
     */
    internal fun reconstructSleep(score: RestScorer.SleepScore): Double =
        RestScorer.combineComponents(
            score.duration, score.continuity,
            score.architecture, score.regularity, score.fragmentation
        )
}
