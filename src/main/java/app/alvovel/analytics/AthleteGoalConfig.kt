/*
 * Holds an athlete's event goal and weekly training capacity, with the event date kept as text.
 */
package app.alvovel.analytics

import java.time.DayOfWeek
import java.time.LocalDate

data class AthleteGoalConfig(
    val eventType: GoalEventType,
    val eventDate: String,
    val currentWeeklyMinutes: Int,
    val longestRecentSessionMinutes: Int,
    val availableDaysPerWeek: Int,
    val longSessionDay: DayOfWeek,
    val updatedAtEpochSec: Long,
) {
    /**
     * Parses eventDate as an ISO date; any parse failure gives null.
     */
    val date: LocalDate?
        get() = runCatching { LocalDate.parse(eventDate) }.getOrNull()
}
