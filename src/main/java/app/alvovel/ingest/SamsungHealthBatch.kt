/*
 * Bundles five record lists into one batch, with each list defaulting to empty.
 */
package app.alvovel.ingest

data class SamsungHealthBatch(
    val heartRate: List<SamsungHeartRateSample> = emptyList(),
    val sleeps: List<SamsungSleepRecord> = emptyList(),
    val daily: List<SamsungDailySummary> = emptyList(),
    val workouts: List<SamsungWorkoutRecord> = emptyList(),
    val rawRecords: List<SamsungRawRecord> = emptyList(),
) {
    /**
     * True only when all five lists are empty.
     */
    val isEmpty: Boolean
        get() = heartRate.isEmpty() && sleeps.isEmpty() && daily.isEmpty() && workouts.isEmpty() && rawRecords.isEmpty()

    companion object {
        // Shared batch with every list empty, so its isEmpty is true.
        val EMPTY = SamsungHealthBatch()
    }
}
