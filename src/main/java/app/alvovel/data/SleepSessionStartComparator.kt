/*
 * Orders sleep sessions by startTs, ascending, using compareValues on the start timestamp.
 */
package app.alvovel.data

class SleepSessionStartComparator : Comparator<SleepSession> {
    override fun compare(a: SleepSession, b: SleepSession): Int = compareValues(a.startTs, b.startTs)
}
