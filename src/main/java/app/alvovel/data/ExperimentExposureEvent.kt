/*
 * One timestamped exposure of a given kind, with an optional amount defaulting to null.
 */
package app.alvovel.data

data class ExperimentExposureEvent(
    val kind: ExperimentExposureKind,
    val timestampMs: Long,
    val amount: Double? = null,
)
