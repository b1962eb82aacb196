/*
 * Hides the update sheet for the later action by clearing its shared visibility flag.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class AppRootUpdateSheetDismiss(
    private val showUpdateSheetDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    operator override fun invoke() {
        showUpdateSheetDelegate.value = false
    }
}
