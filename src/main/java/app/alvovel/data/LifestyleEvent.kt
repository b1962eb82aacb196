/*
 * Immutable record of one logged lifestyle event; the id defaults to a random UUID, and the
 * recorded time is the current wall clock truncated to whole seconds.
 */
package app.alvovel.data

import java.util.UUID

data class LifestyleEvent(
    val id: String = UUID.randomUUID().toString(),
    val type: LifestyleEventType,
    val occurredAtEpochSec: Long,
    val recordedAtEpochSec: Long = System.currentTimeMillis() / 1_000L,
    val label: String? = null,
    val amount: Double? = null,
    val unit: String? = null,
    val source: String = "manual",
    val sourceRecordId: String? = null,
    val evidenceKind: String = "reported",
    val attributes: Map<String, String> = emptyMap(),
    val schemaVersion: Int = 2,
)
