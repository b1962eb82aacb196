/*
 * Breaks ties left by the wrapped comparator so that actionChanging candidates come first.
 * Swapping the arguments reverses the false-before-true order of Boolean.
 */
package app.alvovel.analytics

import kotlin.comparisons.compareValues

class SalienceThenByActionChangingDescending(private val thenByDescending: Comparator<CoachCoreV4.SalienceCandidate?>) :
    Comparator<CoachCoreV4.SalienceCandidate?> {
    override fun compare(a: CoachCoreV4.SalienceCandidate?, b: CoachCoreV4.SalienceCandidate?): Int {
        val first: Int = this.thenByDescending.compare(a, b)
        return if ((first != 0)) first else compareValues<Boolean>(b!!.actionChanging, a!!.actionChanging)
    }
}
