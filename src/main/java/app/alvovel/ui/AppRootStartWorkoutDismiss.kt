/*
 * Hides the start-workout sheet by setting its shared visibility flag to false.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class AppRootStartWorkoutDismiss(
    private val showStartWorkoutSheetDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    operator override fun invoke() {
        showStartWorkoutSheetDelegate.value = false
    }
}
