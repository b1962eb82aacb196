/*
 * Reports a max heart-rate override of zero, which the step handlers treat as unset.
 */
package app.alvovel.ui

internal class ClearHrMaxOverride(private val onHrMaxOverride: (Int) -> Unit) : () -> Unit {
    override fun invoke() = onHrMaxOverride(0)
}
