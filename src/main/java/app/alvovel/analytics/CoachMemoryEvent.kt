/*
 * One coach memory record with its kind, time, text, optional source, tags, an importance that
 * defaults to 50, and a fingerprint.
 */
package app.alvovel.analytics

data class CoachMemoryEvent(
    val type: CoachMemoryType,
    val timestampEpochSec: Long,
    val day: String,
    val title: String,
    val detail: String,
    val sourceId: String? = null,
    val tags: Set<String> = emptySet(),
    val importance: Int = 50,
    val fingerprint: String,
)
