/*
 * Holds an adaptation receipt evaluation for one day and workout start time: an overall state,
 * five nullable domain states, a comparable-session count and an optional next-morning day.
 */
package app.alvovel.data

import app.alvovel.analytics.AdaptationReceipt

/**
 * Data class equality compares every field, so two checkpoints differing only in evaluation time
 * or model version, which defaults to 1, are unequal.
 */
data class AdaptationReceiptCheckpoint(
    val day: String,
    val workoutStartTs: Long,
    val state: AdaptationReceipt.State,
    val doseState: AdaptationReceipt.DomainState?,
    val cardiacState: AdaptationReceipt.DomainState?,
    val bodyState: AdaptationReceipt.DomainState?,
    val sleepState: AdaptationReceipt.DomainState?,
    val reportedState: AdaptationReceipt.DomainState?,
    val comparableSessions: Int,
    val nextMorningDay: String?,
    val evaluatedAtEpochSec: Long,
    val modelVersion: Int = 1,
)
