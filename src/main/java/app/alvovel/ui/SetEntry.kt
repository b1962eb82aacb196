package app.alvovel.ui

/** One logged set of an exercise. */
internal data class SetEntry(
    val weight: Double,
    val reps: Int,
    val done: Boolean,
    val rir: Int? = null,
    val isWarmup: Boolean = false,
    val completedAtEpochSec: Long? = null,
    val durationSeconds: Int? = null,
)
