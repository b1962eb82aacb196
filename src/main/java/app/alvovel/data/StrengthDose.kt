/*
 * Holds the training load worked out for one strength session, keyed by its day and workout start
 * time.
 */
package app.alvovel.data

data class StrengthDose(
    val day: String,
    val workoutStartTs: Long,
    val setCount: Int,
    val exerciseCount: Int,
    val totalReps: Int,
    val volumeKg: Double,
    val topSetKg: Double?,
    val averageRir: Double? = null,
    val warmupSetCount: Int = 0,
    val bodyweightSetCount: Int = 0,
)
