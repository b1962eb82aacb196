/*
 * Orders daily metrics by day, ascending, using compareValues on that field.
 */
package app.alvovel.data

class DailyDayComparator : Comparator<DailyMetric> {
    override fun compare(a: DailyMetric, b: DailyMetric): Int = compareValues(a.day, b.day)
}
