/*
 * Holds the result of grading one day's reaction session against its prior baseline.
 */
package app.alvovel.data

data class ReactionRead(
    val status: Status,
    val todayMedianMs: Double?,
    val baselineMedianMs: Double?,
    val slowerPct: Double?,
    val signalScore: Double?,
    val baselineSessions: Int,
) { enum class Status { FORMING, STEADY, WATCH, SLOW } }
