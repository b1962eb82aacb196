/*
 * Orders historical summaries by the wrapped comparator first, and only when it reports a tie
 * falls back to comparing exposure enum names alphabetically.
 */
package app.alvovel.analytics

import kotlin.comparisons.compareValues

class ExposureNameThenBy(private val thenBy: Comparator<PersonalPatternEngine.HistoricalSummary>) : Comparator<PersonalPatternEngine.HistoricalSummary> {
    override fun compare(a: PersonalPatternEngine.HistoricalSummary, b: PersonalPatternEngine.HistoricalSummary): Int {
        val primary = thenBy.compare(a, b)
        return if (primary != 0) primary else compareValues(a.exposure.name, b.exposure.name)
    }
}
