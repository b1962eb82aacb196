package app.alvovel.ui

import androidx.compose.runtime.MutableState

/** Toggles whether the log card is expanded. */
internal class ToggleExpandedAction(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Reads the current value at click time, so repeated taps alternate.
        setExpanded(expanded, !isExpanded(expanded))
    }
}
