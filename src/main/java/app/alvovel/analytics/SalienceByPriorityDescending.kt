/*
 * Orders candidates by priority, highest first, because the arguments are swapped. A null
 * candidate throws.
 */
package app.alvovel.analytics

import kotlin.comparisons.compareValues

class SalienceByPriorityDescending : Comparator<CoachCoreV4.SalienceCandidate?> {
    override fun compare(a: CoachCoreV4.SalienceCandidate?, b: CoachCoreV4.SalienceCandidate?): Int {
        return compareValues<Int>(b!!.priority, a!!.priority)
    }
}
