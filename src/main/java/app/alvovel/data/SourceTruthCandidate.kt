package app.alvovel.data

/**
 * One source side that can be compared against the canonical merged value.
 */
data class SourceTruthCandidate(
    val sourceId: String,
    val sourceLabel: String,
    val value: String,
    /**
     * The candidate's numeric value; `value` is the formatted display string.
     * Defaults to NaN.
     */
    val rawValue: Double = Double.NaN,
    val decision: SourceTruthCandidateDecision = SourceTruthCandidateDecision.DIFFERENT_FROM_CANONICAL,
)
