/*
 * Opens the quick capture sheet at its menu by first setting the initial mode, then raising the
 * shown flag.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class OpenQuickMenu(
    private val quickInitialMode: MutableState<QuickCaptureMode>,
    private val showQuickSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        quickInitialMode.value = QuickCaptureMode.Menu
        showQuickSheet.value = true
    }
}
