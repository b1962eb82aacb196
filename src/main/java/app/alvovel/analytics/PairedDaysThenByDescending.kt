/*
 * Orders historical summaries by the wrapped comparator, and on a tie puts larger pairedDays first
 * by swapping the arguments to compareValues.
 */
package app.alvovel.analytics

import kotlin.comparisons.compareValues

class PairedDaysThenByDescending(private val thenByDescending: Comparator<PersonalPatternEngine.HistoricalSummary>) : Comparator<PersonalPatternEngine.HistoricalSummary> {
    override fun compare(a: PersonalPatternEngine.HistoricalSummary, b: PersonalPatternEngine.HistoricalSummary): Int {
        val primary = thenByDescending.compare(a, b)
        return if (primary != 0) primary else compareValues(b.pairedDays, a.pairedDays)
    }
}
