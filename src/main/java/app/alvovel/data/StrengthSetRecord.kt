/*
 * Holds one logged strength set, placed by workout start time, exercise order and set order;
 * weight, duration, RIR and completion time may be null.
 */
package app.alvovel.data

data class StrengthSetRecord(
    val sourceId: String,
    val workoutStartTs: Long,
    val exerciseOrder: Int,
    val setOrder: Int,
    val exerciseName: String,
    val muscleGroup: String,
    val setType: String,
    val weightKg: Double? = null,
    val reps: Int,
    val durationSeconds: Int? = null,
    val rir: Int? = null,
    val completedAtEpochSec: Long? = null,
)
