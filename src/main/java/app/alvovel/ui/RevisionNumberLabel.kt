/*
 * Formats a revision number as a label, so 12 becomes "r12".
 */
package app.alvovel.ui

internal object RevisionNumberLabel : (Long) -> CharSequence {
    override fun invoke(it: Long) = "r$it"
}
