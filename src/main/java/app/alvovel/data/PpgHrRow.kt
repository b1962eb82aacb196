/*
 * Holds one heart-rate reading: timestamp, beats per minute and confidence.
 */
package app.alvovel.data

data class PpgHrRow(val ts: Long, val bpm: Int, val conf: Double)
