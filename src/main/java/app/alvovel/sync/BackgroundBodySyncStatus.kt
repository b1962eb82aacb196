/*
 * Snapshot of the last successful background body sync and its message.
 */
package app.alvovel.sync

data class BackgroundBodySyncStatus(
    val lastSuccessEpochMs: Long,
    val message: String
)
