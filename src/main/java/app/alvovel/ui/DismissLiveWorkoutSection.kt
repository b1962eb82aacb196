package app.alvovel.ui

import androidx.compose.runtime.MutableState

/** Live workout overlay body: hide the overlay. */
internal class DismissLiveWorkoutSection(
    private val showLiveWorkout: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only hides the overlay; unlike DismissLiveWorkout it forwards nothing.
     */
    override fun invoke() {
        showLiveWorkout.value = false
    }
}
