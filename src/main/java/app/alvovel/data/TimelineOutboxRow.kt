/*
 * Holds one outbox entry for an event: operation name, optional JSON payload, attempt count,
 * next-attempt time and last error.
 */
package app.alvovel.data

data class TimelineOutboxRow(
    val eventId: String,
    val operation: String,
    val payloadJson: String? = null,
    val updatedAtEpochMs: Long,
    val attemptCount: Int = 0,
    val nextAttemptEpochMs: Long = 0L,
    val lastError: String? = null,
)
