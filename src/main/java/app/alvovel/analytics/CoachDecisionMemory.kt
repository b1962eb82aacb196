package app.alvovel.analytics

/**
 * Coaching response that Coach has returned for a specific source day.
 */
data class CoachDecisionMemory(
    val day: String,
    val timestampEpochSec: Long,
    val directive: String,
    val headline: String,
    val action: String,
    val target: String,
    val reason: String,
    val avoid: String,
    val checkpoint: String,
    val confidence: String,
    val sourceId: String,
    val recovery: Int?,
    val capacity: Int?,
    val exertion: Int?,
    val sleep: Int?,
    val evidence: List<String>,
)
