/*
 * Counts from one timeline sync; when disabled, only pending is filled.
 */
package app.alvovel.cloud

data class TimelineSyncResult(
    val enabled: Boolean,
    val seeded: Int = 0,
    val uploaded: Int = 0,
    val deleted: Int = 0,
    val deferred: Int = 0,
    val restored: Int = 0,
    val removed: Int = 0,
    val pending: Int = 0,
)
