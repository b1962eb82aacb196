/*
 * Records one logged set of an exercise.
 */
package app.alvovel.ui

/**
 * Fields are read-only, so edits use copy().
 */
data class StrengthDraftSet(
    val weightLb: Double,
    val reps: Int,
    val done: Boolean,
    val rir: Int?,
    val warmup: Boolean,
    val completedAtEpochSec: Long?,
    val durationSeconds: Int? = null,
)
