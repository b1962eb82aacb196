/*
 * Pairs a base source id with its calibration epoch start day and epoch id, either of which may be
 * null.
 */
package app.alvovel.analytics

internal data class SourceCalibrationLane(
    val sourceId: String,
    val epochStartDay: String?,
    val epochId: String?,
)
