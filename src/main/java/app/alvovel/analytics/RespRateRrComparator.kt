/*
 * Orders RrInterval values by timestamp, ascending; any other argument, including null, fails the
 * cast.
 */
package app.alvovel.analytics

import app.alvovel.data.RrInterval

private class RespRateRrComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((a as RrInterval).ts, (b as RrInterval).ts)
}
