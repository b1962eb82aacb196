/*
 * One useful-or-not vote on a day's plan, tied to its hash.
 */
package app.alvovel.analytics

data class CoachRecommendationFeedback(
    val day: String,
    val planHash: String,
    val useful: Boolean,
    val recordedAtEpochSec: Long,
)
