/*
 * Callback that sets the shared update-sheet state to true each time it is invoked.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class ShowUpdateSheetAction(
    private val showUpdateSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showUpdateSheet.value = true
    }
}
