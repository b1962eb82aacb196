package app.alvovel.analytics

// Orders changes by importance, highest first.
class CoachBrainChangedAnswerComparator<T> : Comparator<CoachBrainChangedAnswerChange> {
    /**
     * Arguments are swapped to sort descending; null importance sorts after every value.
     */
    override fun compare(a: CoachBrainChangedAnswerChange?, b: CoachBrainChangedAnswerChange?): Int = compareValues(b?.importance, a?.importance)
}
