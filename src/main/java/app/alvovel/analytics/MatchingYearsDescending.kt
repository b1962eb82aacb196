/*
 * Sorts historical summaries by matchingYears from highest to lowest by swapping the arguments
 * passed to compareValues.
 */
package app.alvovel.analytics

import kotlin.comparisons.compareValues

class MatchingYearsDescending : Comparator<PersonalPatternEngine.HistoricalSummary> {
    override fun compare(a: PersonalPatternEngine.HistoricalSummary, b: PersonalPatternEngine.HistoricalSummary): Int {
        return compareValues(b.matchingYears, a.matchingYears)
    }
}
