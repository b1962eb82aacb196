/*
 * Orders RespSample values by timestamp, ascending; any other argument, including null, fails the
 * cast.
 */
package app.alvovel.analytics

import app.alvovel.data.RespSample

private class DetectSleepRespComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((a as RespSample).ts, (b as RespSample).ts)
}
