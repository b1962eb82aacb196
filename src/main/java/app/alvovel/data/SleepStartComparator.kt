/*
 * Orders sleep sessions by startTs, ascending, matching SleepSessionStartComparator exactly.
 */
package app.alvovel.data

class SleepStartComparator : Comparator<SleepSession> {
    override fun compare(a: SleepSession, b: SleepSession): Int {
        return compareValues(a.startTs, b.startTs)
    }
}
