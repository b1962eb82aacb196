/*
 * Keeps day-row pairs dated on or before the given today, so a pair dated exactly today passes.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import java.time.LocalDate

internal class LatestNotAfterFilter(private val today: LocalDate) : Function1<Pair<LocalDate, DailyMetric>, Boolean> {
    override fun invoke(p: Pair<LocalDate, DailyMetric>): Boolean {
        return !p.first.isAfter(today)
    }
}
