/*
 * Provides a no-argument callback that does nothing when invoked.
 */
package app.alvovel.ui

internal object WearableSourceNoOpFirst : () -> Unit {
    override fun invoke() = Unit
}
