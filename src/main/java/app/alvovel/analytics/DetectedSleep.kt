/*
 * Carries one detected sleep span with its efficiency, stages and optional heart figures.
 */
package app.alvovel.analytics

data class DetectedSleep(
    val start: Long,
    val end: Long,
    val efficiency: Double,
    val stages: List<StageSegment>,
    val restingHR: Int?,
    val avgHRV: Double?,
)
