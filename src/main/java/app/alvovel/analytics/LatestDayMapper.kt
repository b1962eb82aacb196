/*
 * Pairs a daily metric row with its parsed calendar day, or returns null when parseDay yields null
 * for the row's day string.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import java.time.LocalDate

internal class LatestDayMapper : Function1<DailyMetric, Pair<LocalDate, DailyMetric>?> {
    override fun invoke(row: DailyMetric): Pair<LocalDate, DailyMetric>? {
        val day = PersonalPatternEngine.parseDay(row.day) ?: return null
        return day to row
    }
}
