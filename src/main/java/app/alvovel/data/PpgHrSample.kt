/*
 * Same reading as PpgHrRow, plus a device id and synced value defaulting to 0.
 */
package app.alvovel.data

data class PpgHrSample(val deviceId: String, val ts: Long, val bpm: Int, val conf: Double, val synced: Int = 0)
