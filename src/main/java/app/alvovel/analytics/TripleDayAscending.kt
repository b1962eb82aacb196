/*
 * Orders triples by their leading date, earliest first, ignoring the second and third elements.
 */
package app.alvovel.analytics

import java.time.LocalDate
import kotlin.comparisons.compareValues

class TripleDayAscending : Comparator<Triple<LocalDate, *, *>> {
    override fun compare(a: Triple<LocalDate, *, *>, b: Triple<LocalDate, *, *>): Int {
        return compareValues(a.first, b.first)
    }
}
