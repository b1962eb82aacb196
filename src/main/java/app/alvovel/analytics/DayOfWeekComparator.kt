/*
 * Orders days of the week from Monday first to Sunday last.
 */
package app.alvovel.analytics

import java.time.DayOfWeek
import kotlin.comparisons.compareValues

class DayOfWeekComparator : Comparator<DayOfWeek> {
    /**
     * Value runs from 1 to 7.
     */
    override fun compare(a: DayOfWeek, b: DayOfWeek): Int = compareValues(a.value, b.value)
}
