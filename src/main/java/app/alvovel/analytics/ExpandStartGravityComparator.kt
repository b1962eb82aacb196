/*
 * Orders GravitySample values by timestamp, ascending; any other argument, including null, fails
 * the cast.
 */
package app.alvovel.analytics

import app.alvovel.data.GravitySample

private class ExpandStartGravityComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((a as GravitySample).ts, (b as GravitySample).ts)
}
