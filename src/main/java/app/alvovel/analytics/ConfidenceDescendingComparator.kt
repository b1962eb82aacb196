/*
 * Sorts hypotheses by the ordinal of their confidence, highest ordinal first; equal confidences
 * compare as a tie.
 */
package app.alvovel.analytics

class ConfidenceDescendingComparator : Comparator<BodyIntelligenceEngine.Hypothesis> {
    override fun compare(first: BodyIntelligenceEngine.Hypothesis, second: BodyIntelligenceEngine.Hypothesis): Int {
        return compareValues(second.confidence.ordinal, first.confidence.ordinal)
    }
}
