/*
 * Orders context events by occurredAtEpochSec, earliest first. A null event throws at the !! call.
 */
package app.alvovel.analytics

import kotlin.comparisons.compareValues

class ContextEventTimeComparator : Comparator<CoachContext.ContextEvent?> {
    override fun compare(a: CoachContext.ContextEvent?, b: CoachContext.ContextEvent?): Int {
        return compareValues<Long>(a!!.occurredAtEpochSec, b!!.occurredAtEpochSec)
    }
}
