/*
 * Orders signals by name in ascending string order. A null signal throws at the !! call.
 */
package app.alvovel.analytics

import kotlin.comparisons.compareValues

class SignalNameComparator : Comparator<CoachContext.Signal?> {
    override fun compare(a: CoachContext.Signal?, b: CoachContext.Signal?): Int {
        return compareValues<String>(a!!.name, b!!.name)
    }
}
