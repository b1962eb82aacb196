/*
 * Orders comparable years from smallest to largest, comparing only their year field.
 */
package app.alvovel.analytics

import kotlin.comparisons.compareValues

internal class YearAscending : Comparator<PersonalPatternEngine.ComparableYear> {
    override fun compare(a: PersonalPatternEngine.ComparableYear, b: PersonalPatternEngine.ComparableYear): Int {
        return compareValues(a.year, b.year)
    }
}
