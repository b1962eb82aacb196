/*
 * Holds a recovery score with its per-signal values, baselines, deltas, sub-scores and penalties
 * as one immutable value.
 */
package app.alvovel.ui

/**
 * The HRV fields are non-null, while the resting heart rate, respiration and temperature readings
 * may be null.
 */
data class RecoveryReceiptUi(
    val score: Double,
    val autonomic: Double,
    val hrvValue: Double,
    val hrvBaseline: Double,
    val hrvDeltaPct: Double,
    val hrvScore: Double,
    val rhrValue: Double?,
    val rhrBaseline: Double?,
    val rhrDeltaBpm: Double?,
    val rhrScore: Double?,
    val respirationValue: Double?,
    val respirationBaseline: Double?,
    val respirationPenalty: Double,
    val temperatureDeviation: Double?,
    val temperaturePenalty: Double,
    val stabilityPenalty: Double,
    val evidencePct: Double,
    val baselineNights: Int,
    val modelVersion: Int,
)
