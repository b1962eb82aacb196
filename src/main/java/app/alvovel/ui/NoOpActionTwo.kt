/*
 * Callback that does nothing when invoked, for places that need a () -> Unit.
 */
package app.alvovel.ui

private object NoOpActionTwo : () -> Unit {
    override fun invoke() = Unit
}
