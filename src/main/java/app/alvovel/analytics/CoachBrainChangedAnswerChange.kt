/*
 * Holds one changed answer's text, key and numeric importance weight.
 */
package app.alvovel.analytics

data class CoachBrainChangedAnswerChange(
    val importance: Double,
    val text: String,
    val key: String,
)
