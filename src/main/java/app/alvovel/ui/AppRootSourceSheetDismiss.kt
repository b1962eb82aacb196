/*
 * Closes the source sheet by clearing its shared visibility flag when invoked.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class AppRootSourceSheetDismiss(
    private val showSourceSheetDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    operator override fun invoke() {
        showSourceSheetDelegate.value = false
    }
}
