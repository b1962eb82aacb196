/*
 * Callback that sets the shared source-sheet state to true each time it is invoked.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class ShowSourceSheetAction(
    private val showSourceSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSourceSheet.value = true
    }
}
