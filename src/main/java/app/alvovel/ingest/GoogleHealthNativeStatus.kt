/*
 * Immutable sync-result snapshot: last sync time in epoch milliseconds, a message, day counts for
 * each signal and reason texts. Its defaults describe a state with no sync.
 */
package app.alvovel.ingest

data class GoogleHealthNativeStatus(
    val lastSyncEpochMs: Long = 0L,
    val message: String = "Not synced",
    val apiDays: Int = 0,
    val sleepDays: Int = 0,
    val spo2Days: Int = 0,
    val tempDays: Int = 0,
    val hrvDays: Int = 0,
    val rhrDays: Int = 0,
    val respDays: Int = 0,
    val sleepReason: String = "",
    val spo2Reason: String = "",
    val tempReason: String = "",
    val bodyModelReason: String = ""
)
