/*
 * Orders StageSegment values by start, earliest first; any other argument fails the cast.
 */
package app.alvovel.analytics

private class StageSegmentStartComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((a as StageSegment).start, (b as StageSegment).start)
}
