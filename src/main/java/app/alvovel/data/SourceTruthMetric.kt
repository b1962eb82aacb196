/*
 * Holds the chosen result for one metric: its final display value, the winning source, the
 * candidate list it was picked from, and optional raw-value and epoch-second timing details.
 */
package app.alvovel.data

/**
 * Precision and origin are stored as plain strings, defaulting to the storageValue of the UNKNOWN
 * and MEASURED entries; winnerSourceId may be null, but winnerLabel is non-null.
 */
data class SourceTruthMetric(
    val key: String,
    val label: String,
    val finalValue: String,
    val winnerSourceId: String?,
    val winnerLabel: String,
    val confidence: String,
    val explanation: String,
    val candidates: List<SourceTruthCandidate>,
    val finalRawValue: Double? = null,
    val observedStartEpochSec: Long? = null,
    val observedEndEpochSec: Long? = null,
    val importedAtEpochSec: Long? = null,
    val sourceEpochDay: String? = null,
    val observationPrecision: String = MetricObservationPrecision.UNKNOWN.storageValue,
    val evidenceOrigin: String = MetricEvidenceOrigin.MEASURED.storageValue,
)
