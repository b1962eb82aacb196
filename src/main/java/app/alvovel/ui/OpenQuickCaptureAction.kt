/*
 * Callback that writes CheckIn into the shared quick-capture mode before raising the sheet flag,
 * so the mode is already set when the flag turns true.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class OpenQuickCaptureAction(
    private val quickInitialMode: MutableState<QuickCaptureMode>,
    private val showQuickSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        quickInitialMode.value = QuickCaptureMode.CheckIn
        showQuickSheet.value = true
    }
}
