/*
 * Provides a second no-argument callback that also does nothing when invoked.
 */
package app.alvovel.ui

internal object WearableSourceNoOpSecond : () -> Unit {
    override fun invoke() = Unit
}
