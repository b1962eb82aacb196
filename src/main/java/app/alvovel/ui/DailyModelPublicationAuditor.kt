/*
 * Checks a candidate Daily publication against the expected day, the previously published
 * publication and the current clock, and returns an audit that lists every rule it breaks. audit
 * runs all checks in one pass without stopping early, appending one message per violation to a
 * single list. It passes only when that list stays empty. The checks run in this order: ordering
 * against the previous publication, shape rules for each phase, day agreement between metric, core
 * and live parts, and, when a live bundle exists, agreement of its evidence, Coach output, scores,
 * sources, times and projections. No state is kept between calls.
 */
package app.alvovel.ui

import app.alvovel.analytics.BodyMetricContracts
import app.alvovel.analytics.DailyBundleState
import app.alvovel.analytics.DailyEvidenceFreshness
import app.alvovel.analytics.DailyEvidenceQualityFlag
import app.alvovel.analytics.DailyEvidenceReadiness
import app.alvovel.analytics.AlvovelIntelligence
import app.alvovel.analytics.HeadlineModelVersions
import app.alvovel.data.BodySourceIds

/** Pure final safety gate for an already-resolved Daily publication envelope. */
internal object DailyModelPublicationAuditor {
    /**
     * Only evidence entries with one of these keys and a non-null value are checked for day,
     * freshness and source epoch in the live block. Three keys come from the metric contracts and
     * two are literal keys.
     */
    private val criticalEvidenceKeys = setOf(
        BodyMetricContracts.recovery.key,
        BodyMetricContracts.sleep.key,
        BodyMetricContracts.effort.key,
        "hrv",
        "rhr",
    )

    /**
     * A null expectedDay skips the day-match check. Every other check still runs, so one call
     * reports all problems at once.
     */
    fun audit(
        candidate: DailyModelPublication,
        expectedDay: String?,
        previous: DailyModelPublication,
        nowEpochSec: Long,
    ): DailyPublicationCoherenceAudit {
        val reasons = mutableListOf<String>()
        if (candidate.revision < 0) reasons += "Publication revision cannot be negative."
        // Only a renderable candidate is tied to the expected day.
        if (candidate.isRenderable && expectedDay != null && candidate.dayKey != expectedDay) {
            reasons += "Publication day ${candidate.dayKey} does not match expected day $expectedDay."
        }
        // An equal revision passes. With previous 7, candidate 7 passes and candidate 6 fails. A
        // non-renderable candidate may carry a lower revision.
        if (candidate.isRenderable && candidate.revision < previous.revision) {
            reasons += "Publication revision moved backward from ${previous.revision} to ${candidate.revision}."
        }
        // The non-null dayKey condition stops two undated publications from counting as the same
        // day. The regression applies only when the previous publication had a live bundle.
        if (candidate.dayKey != null &&
            candidate.dayKey == previous.dayKey &&
            previous.phase in setOf(
                DailyModelPublication.Phase.SETTLED,
                DailyModelPublication.Phase.REFRESHING,
            ) &&
            previous.live != null &&
            candidate.phase == DailyModelPublication.Phase.LIMITED
        ) {
            reasons += "A complete same-day publication cannot regress to limited evidence."
        }
        val previousPublishedAt = previous.publishedAtEpochSec
        val candidatePublishedAt = candidate.publishedAtEpochSec
        // Timestamps are compared only for the same day and only when both are present, so a new
        // day may start with an earlier time.
        if (candidate.isRenderable &&
            candidate.dayKey == previous.dayKey &&
            previousPublishedAt != null &&
            candidatePublishedAt != null &&
            candidatePublishedAt < previousPublishedAt
        ) {
            reasons += "Publication timestamp moved backward within the same day."
        }

        // Phases not named below fall into the empty else branch and get no shape rules.
        when (candidate.phase) {
            DailyModelPublication.Phase.EMPTY, DailyModelPublication.Phase.INITIALIZING -> {
                // Any day, row, bundle, capacity or timestamp left on an empty or initializing
                // publication is flagged.
                if (candidate.dayKey != null || candidate.metric != null || candidate.core != null ||
                    candidate.live != null || candidate.limitedCapacity != null ||
                    candidate.publishedAtEpochSec != null
                ) {
                    reasons += "An empty or initializing publication retained body-model data."
                }
            }

            DailyModelPublication.Phase.LIMITED -> {
                if (candidate.dayKey == null || candidate.metric == null) {
                    reasons += "Limited publication is missing its dated metric row."
                }
                if (candidate.live != null || candidate.isCoachReady) {
                    reasons += "Limited publication cannot expose a live Coach model."
                }
                // Capacity must be either published as a limited estimate or listed as missing,
                // and not both. A null estimate with no capacity key in the missing set fails. A
                // set estimate with that key listed fails at the next check.
                if (candidate.limitedCapacity == null &&
                    BodyMetricContracts.capacity.key !in candidate.missingHeadlineScores
                ) {
                    reasons += "Limited publication without a Capacity estimate must mark Capacity missing."
                }
                candidate.limitedCapacity?.let {
                    if (BodyMetricContracts.capacity.key in candidate.missingHeadlineScores) {
                        reasons += "Published limited Capacity cannot also be marked missing."
                    }
                    // Recovery is read from the metric row and Sleep from the core bundle, so a
                    // missing core also fails this check.
                    if (candidate.metric?.recovery == null || candidate.core?.sleepScore == null) {
                        reasons += "Limited Capacity requires measured Recovery and Sleep."
                    }
                    // A limited estimate is allowed only when the metric row has no strain value.
                    if (candidate.metric?.strain != null) {
                        reasons += "Limited Capacity is reserved for a missing Exertion score."
                    }
                }
            }

            DailyModelPublication.Phase.SETTLED, DailyModelPublication.Phase.REFRESHING -> {
                // REFRESHING without a live bundle passes here. Only SETTLED demands a live
                // bundle, further down.
                if (candidate.live != null && candidate.limitedCapacity != null) {
                    reasons += "A complete live publication cannot also expose limited Capacity."
                }
            }

            else -> {}
        }

        // These day checks run in every phase, and only for the parts that are present.
        candidate.metric?.let { if (it.day != candidate.dayKey) reasons += "Metric row day does not match publication day." }
        candidate.core?.let {
            if (it.day != candidate.dayKey) reasons += "Core bundle day does not match publication day."
            if (it.metric.day != it.day) reasons += "Core metric day does not match core bundle day."
            // The rows are compared with ==, and only when the candidate has its own metric row.
            if (candidate.metric != null && it.metric != candidate.metric) {
                reasons += "Publication metric differs from the core metric."
            }
        }
        // The live bundle must wrap exactly the published core and metric row. All its parts must
        // carry the publication day, including when that day is null.
        candidate.live?.let { live ->
            val day = candidate.dayKey
            if (live.core != candidate.core) reasons += "Live bundle does not contain the published core bundle."
            if (live.core.metric != candidate.metric) reasons += "Live bundle does not contain the published metric row."
            if (live.core.day != day) reasons += "Live bundle day does not match publication day."
            if (live.evidence.day != day) reasons += "Evidence day does not match publication day."
            if (live.plan.day != day) reasons += "Coach plan day does not match publication day."
            if (live.groundedCoach.input.day != day) reasons += "Grounded Coach input day does not match publication day."
            if (live.groundedCoach.directive.day != day) reasons += "Grounded Coach directive day does not match publication day."
            // The Coach input must match the published evidence, plan and capacity, so the Coach
            // works from the same values the page shows.
            if (live.groundedCoach.input.evidence != live.evidence) reasons += "Grounded Coach does not contain the published evidence contract."
            if (live.groundedCoach.input.plan != live.plan) reasons += "Grounded Coach does not contain the published plan."
            if (live.groundedCoach.input.capacity != live.capacity) reasons += "Grounded Coach does not contain the published Capacity state."
            if (!live.groundedCoach.audit.passed) reasons += "Grounded Coach audit did not pass."
            if (live.evidence.readiness != DailyEvidenceReadiness.COMPLETE) {
                reasons += "Live publication requires complete evidence readiness."
            }
            if (live.evidence.missingHeadlineScores.isNotEmpty()) {
                reasons += "Live publication contains missing headline scores."
            }
            if (live.evidence.componentModelVersions != HeadlineModelVersions.CURRENT) {
                reasons += "Live publication mixes stale headline model versions."
            }
            // The evidence set must already be empty, so a clean result also needs an empty set on
            // the candidate.
            if (candidate.missingHeadlineScores != live.evidence.missingHeadlineScores) {
                reasons += "Publication missing-score set differs from the evidence contract."
            }
            if (live.core.state != DailyBundleState.SETTLED) reasons += "Live core bundle is not settled."

            // Each evidence score is checked against the value stored in the core or capacity. The
            // Exertion label reports the effort score.
            reasons.compareScore("Recovery", live.evidence.scores.recovery, live.core.scores.recovery)
            reasons.compareScore("Exertion", live.evidence.scores.effort, live.core.scores.effort)
            reasons.compareScore("Sleep", live.evidence.scores.sleep, live.core.sleepScore)
            reasons.compareScore("Capacity", live.evidence.scores.capacity, live.capacity.capacityPct)

            live.evidence.metrics.values
                .filter { it.key in criticalEvidenceKeys && it.value != null }
                .forEach { evidence ->
                    if (evidence.observedDay != day) {
                        reasons += "${evidence.label} belongs to ${evidence.observedDay}, not $day."
                    }
                    // Effort must be CURRENT. Other critical keys fail only when they are
                    // HISTORICAL. Because of else-if, an effort entry gets one freshness message
                    // at most.
                    if (evidence.key == BodyMetricContracts.effort.key &&
                        evidence.freshness != DailyEvidenceFreshness.CURRENT
                    ) {
                        reasons += "${evidence.label} is not current-day evidence."
                    } else if (evidence.freshness == DailyEvidenceFreshness.HISTORICAL) {
                        reasons += "${evidence.label} is historical evidence in a settled current-day model."
                    }
                    // This check runs apart from the freshness checks, so one entry can add
                    // several messages.
                    if (DailyEvidenceQualityFlag.SOURCE_EPOCH_MISMATCH in evidence.qualityFlags) {
                        reasons += "${evidence.label} belongs to another source epoch."
                    }
                }
            // Both sides are reduced to their base source before comparing. The check is skipped
            // when either side is null.
            val evidenceSource = live.evidence.primarySourceId?.let(BodySourceIds::baseSource)
            val coachSource = live.groundedCoach.accuracy?.sourceId?.let(BodySourceIds::baseSource)
            if (evidenceSource != null && coachSource != null && evidenceSource != coachSource) {
                reasons += "Coach accuracy receipt source differs from Daily Truth."
            }
            // As with the source, a missing epoch on either side skips the comparison.
            val evidenceSourceEpoch = live.evidence.sourceEpochDay
            val coachSourceEpoch = live.groundedCoach.accuracy?.sourceEpochDay
            if (evidenceSourceEpoch != null && coachSourceEpoch != null &&
                evidenceSourceEpoch != coachSourceEpoch
            ) {
                reasons += "Coach accuracy receipt source epoch differs from Daily Truth."
            }
            if (live.evidence.resolvedAtEpochSec > live.generatedAtEpochSec) {
                reasons += "Evidence was resolved after the live bundle generation time."
            }
            // This allows 300 seconds of clock skew. With now at 1000, a generation time of 1300
            // passes and 1301 fails.
            if (live.generatedAtEpochSec > nowEpochSec + 5 * 60L) {
                reasons += "Live bundle generation time is implausibly in the future."
            }
            // An exact match is required, so a null publication time fails whenever a live bundle
            // exists.
            if (candidate.publishedAtEpochSec != live.generatedAtEpochSec) {
                reasons += "Publication time does not match the immutable live bundle time."
            }
            // Set equality catches missing surfaces, and the size check catches duplicates.
            // Surfaces [A, A, B] with entries {A, B} pass the first check and fail the second.
            val projectionSurfaces = live.groundedCoach.projections.map { it.surface }
            if (projectionSurfaces.toSet() != AlvovelIntelligence.Surface.entries.toSet()) {
                reasons += "Grounded Coach is missing one or more required page projections."
            }
            if (projectionSurfaces.size != projectionSurfaces.toSet().size) {
                reasons += "Grounded Coach contains duplicate page projections."
            }
            // Each projection must carry the canonical directive's id and revision, so no page
            // shows an older Coach directive.
            live.groundedCoach.projections.forEach { projection ->
                if (projection.directiveId != live.groundedCoach.directive.id ||
                    projection.revision != live.groundedCoach.directive.revision
                ) {
                    reasons += "${projection.surface} projection does not match the canonical Coach directive."
                }
            }
        }

        // SETTLED additionally requires a live bundle and Coach readiness. REFRESHING may keep
        // serving without them.
        if (candidate.phase == DailyModelPublication.Phase.SETTLED) {
            if (candidate.live == null) reasons += "Settled publication has no live bundle."
            if (!candidate.isCoachReady) reasons += "Settled publication is not Coach-ready."
        }

        // passed is true only when no reason was recorded. The audit also records the phase, day,
        // revision and the time of the check.
        return DailyPublicationCoherenceAudit(
            reasons.isEmpty(),
            reasons,
            candidate.phase,
            candidate.dayKey,
            candidate.revision,
            nowEpochSec,
        )
    }

    /** Records a mismatch when only one score is present or both differ beyond rounding noise. */
    private fun MutableList<String>.compareScore(label: String, actual: Double?, expected: Double?) {
        // Two missing scores count as agreement.
        if (actual == null && expected == null) return
        // The tolerance is 0.001. 72.0 against 72.0005 passes, 72.0 against 72.01 fails, and a
        // score present on only one side fails.
        if (actual == null || expected == null || kotlin.math.abs(actual - expected) > 0.001) {
            add("$label differs inside the publication envelope.")
        }
    }
}
