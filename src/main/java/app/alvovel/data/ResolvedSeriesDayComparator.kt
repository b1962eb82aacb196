/*
 * Orders resolved metric points by day, ascending, so a sorted series runs from the smallest day
 * upward.
 */
package app.alvovel.data

class ResolvedSeriesDayComparator : Comparator<WhoopRepository.ResolvedMetricPoint> {
    override fun compare(a: WhoopRepository.ResolvedMetricPoint, b: WhoopRepository.ResolvedMetricPoint): Int {
        return compareValues(a.day, b.day)
    }
}
