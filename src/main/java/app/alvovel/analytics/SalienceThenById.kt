/*
 * Uses the wrapped comparator first and orders its ties by id in ascending string order. A null
 * candidate throws.
 */
package app.alvovel.analytics

import kotlin.comparisons.compareValues

class SalienceThenById(private val thenBy: Comparator<CoachCoreV4.SalienceCandidate?>) :
    Comparator<CoachCoreV4.SalienceCandidate?> {
    override fun compare(a: CoachCoreV4.SalienceCandidate?, b: CoachCoreV4.SalienceCandidate?): Int {
        val first: Int = this.thenBy.compare(a, b)
        return if ((first != 0)) first else compareValues<String>(a!!.id, b!!.id)
    }
}
