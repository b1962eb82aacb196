/*
 * Sorts hypotheses by the supplied base comparator. Only when that comparator ties does it put the
 * hypothesis with the larger total of exposed plus comparison days first.
 */
package app.alvovel.analytics

class BaseThenByExposureComparator(private val base: Comparator<BodyIntelligenceEngine.Hypothesis>) : Comparator<BodyIntelligenceEngine.Hypothesis> {
    override fun compare(first: BodyIntelligenceEngine.Hypothesis, second: BodyIntelligenceEngine.Hypothesis): Int {
        var compare = base.compare(first, second)

        if (compare == 0) {
            compare = compareValues((second.exposedDays + second.comparisonDays), (first.exposedDays + first.comparisonDays))
        }

        return compare
    }
}
