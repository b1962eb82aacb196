/*
 * Holds one day's comparison of a baseline and a candidate model: paired scores, actions,
 * hard-minute ranges, confidence and missing inputs, plus score deltas, a disposition, change
 * classes and issues.
 */
package app.alvovel.analytics

/**
 * As a data class, equality covers every property, so two comparisons that differ only in
 * comparedAtEpochSec are unequal.
 */
data class ShadowModelComparison(
    val day: String,
    val sourceId: String?,
    val sourceEpochDay: String?,
    val evidenceReadiness: DailyEvidenceReadiness,
    val baselineModel: String,
    val candidateModel: String,
    val baselineScores: ShadowScoreSnapshot,
    val candidateScores: ShadowScoreSnapshot,
    val scoreDeltas: Map<String, Double>,
    val baselineAction: CanonicalCoachAction,
    val candidateAction: CanonicalCoachAction,
    val baselineHardMinutes: IntRange,
    val candidateHardMinutes: IntRange,
    val baselineConfidence: String,
    val candidateConfidence: String,
    val baselineMissing: Set<String>,
    val candidateMissing: Set<String>,
    val disposition: ShadowDisposition,
    val changeClasses: Set<ShadowChangeClass>,
    val issues: List<String>,
    val comparedAtEpochSec: Long,
    val comparisonHash: String,
)
