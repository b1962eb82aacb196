/*
 * A zero-argument callback that sets the given Compose state to true each time it runs.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class CoachMemoryPanelShowManager(
    private val showManagerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showManagerDelegate.value = true
    }
}
