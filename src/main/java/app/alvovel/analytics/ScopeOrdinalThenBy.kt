/*
 * Orders summaries by the wrapped comparator first and only on a tie by scope declaration order,
 * so earlier-declared scopes sort first.
 */
package app.alvovel.analytics

import kotlin.comparisons.compareValues

class ScopeOrdinalThenBy(private val thenBy: Comparator<PersonalPatternEngine.HistoricalSummary>) : Comparator<PersonalPatternEngine.HistoricalSummary> {
    override fun compare(a: PersonalPatternEngine.HistoricalSummary, b: PersonalPatternEngine.HistoricalSummary): Int {
        val primary = thenBy.compare(a, b)
        return if (primary != 0) primary else compareValues(a.scope.ordinal, b.scope.ordinal)
    }
}
