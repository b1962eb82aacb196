/*
 * Swaps sheets: clears the quick-sheet flag, then raises the start-workout sheet flag. Both are
 * shared states.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class HideQuickSheetShowStartWorkout(
    private val showQuickSheet: MutableState<Boolean>,
    private val showStartWorkoutSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showQuickSheet.value = false
        showStartWorkoutSheet.value = true
    }
}
