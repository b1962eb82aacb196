/*
 * Orders DetectedSleep values by start, earliest first; any other argument fails the cast.
 */
package app.alvovel.analytics

private class DetectedSleepStartComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((a as DetectedSleep).start, (b as DetectedSleep).start)
}
