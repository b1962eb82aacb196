/*
 * Converts engine findings into supported personal association estimates, but only when the state,
 * each finding and the requested source share one base source and an epoch is given. qualified
 * filters every finding and maps the survivors to estimates with a fixed one-day lag.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import java.util.Locale

object PersonalPatternAssociationBridge {
    fun qualified(
        state: PersonalPatternEngine.State,
        sourceId: String?,
        epochId: String?,
        evaluatedThroughDay: String
    ): List<PersonalAssociationEstimate> {
        // Both a source and an epoch are required; a null for either yields an empty list.
        val base = sourceId?.let { BodySourceIds.baseSource(it) } ?: return emptyList()
        val epoch = epochId ?: return emptyList()
        // A state built for a different base source contributes nothing, even if its findings
        // would pass.
        if (state.sourceId?.let { BodySourceIds.baseSource(it) } != base) return emptyList()
        // A finding survives only if strong, active-eligible, neither historical nor unstable,
        // reproduced, and its interval excludes zero: low 0.2 passes, while low -0.1 with high 0.3
        // is dropped.
        return state.findings.mapNotNull { finding ->
            if (finding.confidence != PersonalPatternEngine.Confidence.STRONG ||
                !finding.activeEligible ||
                finding.recency == PersonalPatternEngine.Recency.HISTORICAL ||
                finding.recency == PersonalPatternEngine.Recency.UNSTABLE ||
                !finding.reproducedAcrossTime ||
                finding.intervalLow == null ||
                finding.intervalHigh == null ||
                (!(finding.intervalLow > 0.0) && !(finding.intervalHigh < 0.0)) ||
                BodySourceIds.baseSource(finding.sourceId) != base
            ) return@mapNotNull null

            PersonalAssociationEstimate(
                id = "$base|$epoch|${finding.exposure.name}|${finding.outcome.name}|1",
                exposureKey = finding.exposure.name.lowercase(Locale.ROOT),
                outcomeKey = finding.outcome.name.lowercase(Locale.ROOT),
                lagDays = 1L,
                sourceId = base,
                epochId = epoch,
                status = PersonalEvidenceStatus.SUPPORTED,
                effect = finding.rawDifference,
                intervalLow = finding.intervalLow,
                intervalHigh = finding.intervalHigh,
                exposedDays = finding.exposedDays,
                comparisonDays = finding.comparisonDays,
                consistencyPct = finding.consistencyPct,
                reproduced = true,
                missingOutcomePct = finding.missingOutcomePct,
                evaluatedThroughDay = evaluatedThroughDay,
                reason = "A same-source within-person association reproduced across time; it is not proof of causation."
            )
        }
    }
}
