/*
 * Pairs a timestamp with red and ir readings, without Spo2Sample's deviceId and synced fields.
 */
package app.alvovel.data

data class Spo2Row(val ts: Long, val red: Int, val ir: Int)
