/*
 * Records one calibration period for a source: its start day and optional exclusive end, reason,
 * maturity and data-quality counts.
 */
package app.alvovel.analytics

data class CalibrationEpoch(
    val id: String,
    val sourceId: String,
    val startDay: String,
    val endDayExclusive: String?,
    val reason: CalibrationEpochReason,
    val maturity: CalibrationMaturity,
    val validDays: Int,
    val effectiveDays: Double,
    val missingnessPct: Int,
    val stabilityPct: Int,
    val repeatedExposureCount: Int,
    val message: String
)
