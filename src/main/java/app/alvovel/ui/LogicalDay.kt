package app.alvovel.ui

import app.alvovel.data.DailyMetric
import java.time.LocalDateTime
import java.time.LocalTime

/** The logical day starts at 04:00 local time; earlier hours still belong to the day before. */
val LOGICAL_DAY_ROLLOVER_TIME: LocalTime = LocalTime.of(4, 0)

/** The journal day [daysAgo] days before the current logical day, as an ISO date. */
fun journalDayKey(daysAgo: Long, now: LocalDateTime = LocalDateTime.now()): String {
    val today = now.toLocalDate().let { if (now.toLocalTime() < LOGICAL_DAY_ROLLOVER_TIME) it.minusDays(1) else it }
    return today.minusDays(daysAgo).toString()
}

/** The body row of the logical day, else the row of the calendar day. */
fun resolveTodayRow(days: List<DailyMetric>, logicalDayKey: String, todayLocalIso: String): DailyMetric? =
    days.firstOrNull { it.day == logicalDayKey } ?: days.firstOrNull { it.day == todayLocalIso }
