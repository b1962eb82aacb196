/*
 * Holds one heart-rate reading: a Long timestamp and a whole bpm.
 */
package app.alvovel.data

data class HrRow(
    val ts: Long,
    val bpm: Int,
)
