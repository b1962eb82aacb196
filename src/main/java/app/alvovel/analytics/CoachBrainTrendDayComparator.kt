/*
 * Orders metrics by day ascending; compareValues sorts null before non-null.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric

class CoachBrainTrendDayComparator<T> : Comparator<DailyMetric> {
    override fun compare(a: DailyMetric?, b: DailyMetric?): Int = compareValues(a?.day, b?.day)
}
