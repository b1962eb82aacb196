/*
 * Dismisses the update sheet by setting its shared visibility flag to false.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class AppRootUpdateDismiss(
    private val showUpdateSheetDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    operator override fun invoke() {
        showUpdateSheetDelegate.value = false
    }
}
