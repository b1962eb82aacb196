/*
 * Orders HrSample values by timestamp, ascending; any other argument, including null, fails the
 * cast.
 */
package app.alvovel.analytics

import app.alvovel.data.HrSample

private class DetectSleepHrComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((a as HrSample).ts, (b as HrSample).ts)
}
