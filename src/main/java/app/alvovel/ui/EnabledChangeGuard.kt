/*
 * Passes enabled changes to the callback only when not busy; while busy they are dropped, with
 * busy fixed at construction.
 */
package app.alvovel.ui

private class EnabledChangeGuard(
    private val busy: Boolean,
    private val onEnabledChange: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        if (!busy) onEnabledChange(enabled)
    }
}
