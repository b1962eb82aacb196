package app.alvovel.analytics

/**
 * Resolved evidence for one day: scores, call, directive, limiter, readiness
 * and per-metric evidence.
 */
data class DailyEvidenceContract(
    val day: String,
    val scores: CanonicalBodyScores,
    val readiness: DailyEvidenceReadiness,
    val call: DailyTruth.Call,
    val directive: AlvovelPlan.Directive,
    val limiter: DailyTruth.Limiter,
    /** Metric evidence keyed by metric slot. */
    val metrics: Map<String, DailyMetricEvidence>,
    /** Evidence behind the day's decision. */
    val decisionEvidence: DailyDecisionEvidence,
    /** Headline score keys without a displayable value. */
    val missingHeadlineScores: Set<String>,
    val resolvedAtEpochSec: Long,
    val modelVersion: Int = 3,
    val componentModelVersions: HeadlineModelVersions = HeadlineModelVersions.CURRENT,
    /** The day's resolved primary source. */
    val primarySourceId: String? = null,
    /** Day of the source epoch used (may equal [day]). */
    val sourceEpochDay: String? = null,
) {
    /**
     * Plain map lookup, so null means no evidence was resolved for that slot. It never falls back
     * to another key or to the day's score fields.
     */
    fun metric(key: String): DailyMetricEvidence? = metrics[key]
}
