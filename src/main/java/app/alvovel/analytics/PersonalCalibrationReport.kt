/*
 * Holds one immutable weekly summary of how resolved predictions fared, with counts of
 * corrections, field tests and experiments.
 */
package app.alvovel.analytics

/**
 * Coverage, median error and bias are nullable.
 */
data class PersonalCalibrationReport(
    val weekEnding: String,
    val predictionsResolved: Int,
    val intervalCoveragePct: Int?,
    val medianAbsoluteError: Double?,
    val systematicBias: Double?,
    val correctionsRecorded: Int,
    val fieldTestsCompleted: Int,
    val experimentsForming: Int,
    val experimentsComplete: Int,
    val certaintyDirection: String,
    val limitations: List<String>,
    val reportHash: String,
)
