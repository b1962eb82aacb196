/*
 * Holds one average bpm, as a Double, for a Long bucket key.
 */
package app.alvovel.data

data class HrBucket(
    val bucket: Long,
    val avgBpm: Double,
)
