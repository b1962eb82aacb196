package app.alvovel.ui

import java.time.LocalDateTime
import java.time.LocalTime

/** The logical day starts at 04:00 local time; earlier hours still belong to the day before. */
val LOGICAL_DAY_ROLLOVER_TIME: LocalTime = LocalTime.of(4, 0)

/** The journal day [daysAgo] days before the current logical day, as an ISO date. */
fun journalDayKey(daysAgo: Long, now: LocalDateTime = LocalDateTime.now()): String {
    val today = now.toLocalDate().let { if (now.toLocalTime() < LOGICAL_DAY_ROLLOVER_TIME) it.minusDays(1) else it }
    return today.minusDays(daysAgo).toString()
}
