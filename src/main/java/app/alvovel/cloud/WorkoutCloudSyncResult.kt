/*
 * Holds the outcome of a cloud sync: an enabled flag plus counts that each default to zero.
 */
package app.alvovel.cloud

data class WorkoutCloudSyncResult(
    val enabled: Boolean,
    val seeded: Int = 0,
    val uploaded: Int = 0,
    val deleted: Int = 0,
    val restored: Int = 0,
    val removed: Int = 0,
    val pending: Int = 0,
)
