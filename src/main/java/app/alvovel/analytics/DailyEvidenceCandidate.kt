package app.alvovel.analytics

import app.alvovel.data.SourceTruthCandidateDecision

/** One candidate source value for a metric. */
data class DailyEvidenceCandidate(
    val sourceId: String,
    val sourceLabel: String,
    val value: Double,
    val displayValue: String,
    val selected: Boolean,
    val decision: SourceTruthCandidateDecision,
)
