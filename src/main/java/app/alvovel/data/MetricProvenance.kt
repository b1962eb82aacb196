package app.alvovel.data

/**
 * Provenance of one metric value for a source on a given day.
 */
data class MetricProvenance(
    val sourceId: String,
    val day: String,
    val metricKey: String,
    val observedStartEpochSec: Long? = null,
    val observedEndEpochSec: Long? = null,
    val importedAtEpochSec: Long,
    val sourceEpochDay: String? = null,
    val precision: String,
    val origin: String,
)
