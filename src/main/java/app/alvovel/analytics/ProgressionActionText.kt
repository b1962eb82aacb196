/*
 * Turns a progression decision's action into readable lowercase text.
 */
package app.alvovel.analytics

object ProgressionActionText : (TransformationDomain.ProgressionDecision) -> CharSequence {
    /**
     * A name such as ABC_DEF yields "abc def".
     */
    override fun invoke(decision: TransformationDomain.ProgressionDecision): CharSequence =
        decision.action.name.lowercase().replace('_', ' ')
}
