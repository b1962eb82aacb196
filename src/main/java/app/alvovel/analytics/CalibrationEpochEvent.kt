/*
 * Marks the day a source begins a new calibration epoch, and why.
 */
package app.alvovel.analytics

data class CalibrationEpochEvent(
    val day: String,
    val sourceId: String,
    val reason: CalibrationEpochReason,
)
