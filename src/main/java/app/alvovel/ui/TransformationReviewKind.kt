/*
 * Lists two review cadences, weekly and every four weeks.
 */
package app.alvovel.ui

internal enum class TransformationReviewKind {
    WEEKLY,
    FOUR_WEEK
}
