package app.alvovel.analytics

/**
 * Counts and keys describing how well a day's decision is backed by data.
 */
data class DailyDecisionEvidence(
    val measuredInputs: Int,
    val calculatedOutputs: Int,
    val inferredOutputs: Int,
    val usableMetrics: Int,
    val supportingKeys: Set<String>,
    val qualityFlags: Set<DailyEvidenceQualityFlag>,
    val blockers: List<String>,
) {
    /** Intensity is supported only when there are no blockers. */
    val supportsIntensity: Boolean
        get() = blockers.isEmpty()
}
