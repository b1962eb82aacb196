/*
 * Maps a change to its text, usable as a joinToString transform.
 */
package app.alvovel.analytics

internal object CoachBrainChangedAnswerText : (CoachBrainChangedAnswerChange) -> CharSequence {
    override fun invoke(it: CoachBrainChangedAnswerChange): CharSequence = it.text
}
