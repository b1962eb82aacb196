/*
 * Holds one workout session and its sport: energy, heart rate, distance and notes default to null
 * when not given.
 */
package app.alvovel.ingest

data class SamsungWorkoutRecord(
    val recordId: String,
    val startTs: Long,
    val endTs: Long,
    val sport: String,
    val energyKcal: Double? = null,
    val avgHr: Int? = null,
    val maxHr: Int? = null,
    val distanceM: Double? = null,
    val notes: String? = null,
)
