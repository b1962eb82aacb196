/*
 * A zero-argument callback that calls onReset with true when invoked.
 */
package app.alvovel.ui

internal class CoachMemoryManagerResetConfirm(
    private val onReset: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onReset(true)
    }
}
