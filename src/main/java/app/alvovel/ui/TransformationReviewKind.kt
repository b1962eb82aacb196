package app.alvovel.ui

/**
 * Two review cadences, one weekly and one every four weeks.
 */
private enum class TransformationReviewKind {
    WEEKLY,
    FOUR_WEEK
}
