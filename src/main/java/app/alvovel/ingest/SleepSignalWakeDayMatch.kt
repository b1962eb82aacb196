/*
 * Predicate that accepts a sleep session only if it starts on sourceDate and ends on a later
 * calendar day. Its epoch-second timestamps are converted to dates in the system default zone.
 */
package app.alvovel.ingest

import app.alvovel.data.SleepSession
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

internal class SleepSignalWakeDayMatch(
    private val sourceDate: LocalDate
) : (SleepSession) -> Boolean {

    override fun invoke(session: SleepSession): Boolean {
        val startDay = Instant.ofEpochSecond(session.startTs).atZone(ZoneId.systemDefault()).toLocalDate()
        val endDay = Instant.ofEpochSecond(session.endTs).atZone(ZoneId.systemDefault()).toLocalDate()
        // For example, 23:00 on sourceDate to 07:00 the next day matches, but a nap that begins
        // and ends on sourceDate does not.
        return startDay == sourceDate && endDay.isAfter(startDay)
    }
}
