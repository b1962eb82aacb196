package app.alvovel.analytics

import app.alvovel.data.MetricObservationPrecision

/**
 * Provenance of a daily metric value: its source, confidence, candidates and freshness.
 */
data class DailyMetricEvidence(
    val key: String,
    val label: String,
    val value: Double?,
    val displayValue: String,
    val sourceId: String?,
    val sourceLabel: String,
    val confidence: DailyEvidenceConfidence,
    val candidates: List<DailyEvidenceCandidate>,
    val kind: EvidenceKind,
    val observedDay: String,
    val ageDays: Long?,
    val freshness: DailyEvidenceFreshness,
    val qualityFlags: Set<DailyEvidenceQualityFlag>,
    val basisSourceIds: Set<String>,
    val observedAtStartEpochSec: Long? = null,
    val observedAtEndEpochSec: Long? = null,
    val importedAtEpochSec: Long? = null,
    val sourceEpochDay: String? = null,
    val observationPrecision: MetricObservationPrecision = MetricObservationPrecision.UNKNOWN
)
