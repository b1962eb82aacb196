/*
 * Turns an IntelRange into its label string, usable as a function value.
 */
package app.alvovel.ui

internal object IntelRangeLabel : (IntelRange) -> String {
    override fun invoke(it: IntelRange): String = it.label
}
